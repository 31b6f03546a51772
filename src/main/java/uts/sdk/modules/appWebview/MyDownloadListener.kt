/*
 * Reports WebView download requests as webViewDownload events that carry only the URL. The user
 * agent, disposition, MIME type and length are dropped.
 */
package uts.sdk.modules.appWebview

import android.webkit.DownloadListener

open class MyDownloadListener(private val component: UtsWebviewComponent, private val evaluateResult: EvaluateResult): DownloadListener {

    override fun onDownloadStart(url: String?, userAgent: String?, contentDisposition: String?, mimetype: String?, contentLength: Long) {
        evaluateResult.name = "webViewDownload"
        // A null URL becomes an empty string, so data never holds null.
        evaluateResult.data =  url ?: ""
        component.`$emit`("evaluateJs")
    }
}
