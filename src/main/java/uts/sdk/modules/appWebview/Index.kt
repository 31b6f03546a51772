/*
 * Holds the shared event slot and wipes every cookie and all web storage for the app's WebViews.
 */
package uts.sdk.modules.appWebview

import android.webkit.CookieManager
import android.webkit.WebStorage

import io.dcloud.uts.console

/**
 * A single shared instance, so each write replaces the last name and payload.
 */
var evaluateResult: EvaluateResult = EvaluateResult()

fun clearWKWebViewCache() {
    console.log("清除 Cookie 和 WebStorage")
    
    // 清除 Cookies
    CookieManager.getInstance().removeAllCookies(null)
    // Pushes the cookie removal out to persistent storage.
    CookieManager.getInstance().flush()
    
    // 清除 Web Storage
    WebStorage.getInstance().deleteAllData()
    
}

fun clearWKWebViewCacheByJs() {
    clearWKWebViewCache()
}
