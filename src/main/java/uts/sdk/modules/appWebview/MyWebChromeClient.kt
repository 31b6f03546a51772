/*
 * Drives the page progress bar and reports page titles and file-chooser openings as evaluateJs
 * events. It routes page permission and geolocation prompts to an allow/deny dialog. File
 * selection happens in two steps: onShowFileChooser keeps the WebView callback and launches a
 * system chooser with request code 10000. The host must then pass the result to activityResult,
 * which answers the callback and clears it.
 */
package uts.sdk.modules.appWebview

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.net.Uri
import android.view.View
import android.webkit.GeolocationPermissions
import android.webkit.JsResult
import android.webkit.PermissionRequest
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.widget.ProgressBar

class MyWebChromeClient(private val activity: Activity?, private val pb: ProgressBar, private val component: UtsWebviewComponent, private val evaluateResult: EvaluateResult): WebChromeClient() {
    /**
     * Holds the pending file-chooser callback between opening the chooser and activityResult.
     */
    private var uploadMessage: ValueCallback<Array<Uri>>? = null

    companion object {
        private const val FILE_CHOOSER_RESULT_CODE = 10000
    }

    override fun onProgressChanged(view: WebView?, newProgress: Int) {
        // At 100 the bar is hidden. Any lower value shows the bar again and sets its progress, for
        // example 40 gives a visible bar at 40.
        if (newProgress == 100) {
            pb.visibility = View.GONE
        } else {
            if (pb.visibility == View.GONE)
                pb.visibility = View.VISIBLE
            pb.progress = newProgress
        }
        super.onProgressChanged(view, newProgress)
    }

    override fun onReceivedTitle(view: WebView?, title: String?) {
        evaluateResult.name = "title"
        evaluateResult.data = title ?: ""
        component.`$emit`("evaluateJs")
    }

    override fun onShowFileChooser(webView: WebView, filePathCallback: ValueCallback<Array<Uri>>, fileChooserParams: FileChooserParams): Boolean {
        evaluateResult.name = "onShowFileChooser"
        component.`$emit`("evaluateJs")

        // A still-pending earlier callback is answered with null first, which cancels that request
        // before it is replaced.
        if (uploadMessage != null) {
            reset(uploadMessage!!)
        }
        uploadMessage = filePathCallback
        openFileChooseProcess()
        // Returning true tells the WebView that this client will answer filePathCallback.
        return true
    }

    override fun onJsAlert(view: WebView?, url: String?, message: String?, result: JsResult?): Boolean {
        return super.onJsAlert(view, url, message, result)
    }

    override fun onPermissionRequest(permissionRequest: PermissionRequest) {
        // Grants every requested resource, or none, based on the single dialog answer.
        ask(permissionRequest.origin.toString() + " 请求使用 " + permissionRequest.resources.joinToString(),
            { permissionRequest.grant(permissionRequest.resources) }, { permissionRequest.deny() })
    }
    
    // 处理地理位置权限
    override fun onGeolocationPermissionsShowPrompt(origin: String?, callback: GeolocationPermissions.Callback?) {
        // The last argument is false, so the answer is not remembered and the page's next request
        // prompts again.
        ask(origin + " 请求获取位置", { callback?.invoke(origin, true, false) }, { callback?.invoke(origin, false, false) })
    }

    // 询问用户是否允许页面的权限请求
    private fun ask(message: String, allow: () -> Unit, deny: () -> Unit) {
        // Without an activity no dialog can be shown, so the request is denied straight away.
        if (activity == null) {
            return deny()
        }
        // The dialog cannot be cancelled, so it ends only through allow or deny, and one of the
        // callbacks always runs.
        AlertDialog.Builder(activity).setMessage(message).setCancelable(false)
            .setPositiveButton("允许") { _, _ -> allow() }
            .setNegativeButton("拒绝") { _, _ -> deny() }
            .show()
    }

    private fun openFileChooseProcess() {
        // Asks for any openable file of any type through the system chooser. The request code must
        // match the check in activityResult.
        val i = Intent(Intent.ACTION_GET_CONTENT)
        i.addCategory(Intent.CATEGORY_OPENABLE)
        i.type = "*/*"
        activity?.startActivityForResult(Intent.createChooser(i, "选择文件"), FILE_CHOOSER_RESULT_CODE)
    }

    private fun reset(filePathCallback: ValueCallback<Array<Uri>>) {
        filePathCallback.onReceiveValue(null)
    }

    /**
     * 回调文件选择结果
     *
     * @param requestCode
     * @param resultCode
     * @param path
     */
    fun activityResult(requestCode: Int, resultCode: Int, path: String?) {
        // Results for other request codes, or with no pending callback, are ignored.
        if (requestCode != FILE_CHOOSER_RESULT_CODE || uploadMessage == null) {
            return
        }

        if (activity == null) {
            return
        }
        // 返回用户选择的文件Uri路径
        val uri = if (path?.isBlank() != false) null else Uri.parse(path)
        uploadMessage?.onReceiveValue(if (uri == null) null else arrayOf(uri))
        // Clearing the field stops the same callback from being answered twice.
        uploadMessage = null
    }
}
