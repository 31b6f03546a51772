/*
 * Turns navigation to one marked URL into a closeWeb event, and logs page start, page finish and
 * load errors. The close check works on plain substring matching. Every other URL goes back to the
 * WebView to load normally.
 */
package uts.sdk.modules.appWebview

import android.graphics.Bitmap
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

import io.dcloud.uts.console

open class MyWebViewClient(private val comp: UtsWebviewComponent) : WebViewClient() {

    override fun shouldOverrideUrlLoading(webview: WebView?, url: String): Boolean {
        return if (url.contains("//www.close.com/", ignoreCase = false)) {
            evaluateResult.name = "closeWeb"
            comp.`$emit`("evaluateJs")
            // Returning true stops the WebView from loading the marked URL after the close event
            // is sent.
            true
        } else {
            // Returning false lets the WebView load every other URL itself.
            false
        }
    }

    override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
        super.onPageStarted(view, url, favicon)
        console.log("WebView", "开始加载页面:" + url, " at uni_modules/app-webview/utssdk/app-android/index.vue:219")
    }

    override fun onPageFinished(view: WebView?, url: String?) {
        super.onPageFinished(view, url)
        console.log("WebView", "页面加载完成:" + url, " at uni_modules/app-webview/utssdk/app-android/index.vue:224")
    }

    override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
        super.onReceivedError(view, request, error)
        // The description, code and URL are logged one per line. Any of them may print null,
        // because the error or request can be null.
        console.log("WebView", "加载错误: " + error?.description, " at uni_modules/app-webview/utssdk/app-android/index.vue:233")
        console.log("WebView", "错误码: " + error?.errorCode, " at uni_modules/app-webview/utssdk/app-android/index.vue:234")
        console.log("WebView", "请求URL: " + request?.url, " at uni_modules/app-webview/utssdk/app-android/index.vue:235")
    }
}
