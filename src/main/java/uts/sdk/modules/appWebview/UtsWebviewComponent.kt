/*
 * Wraps an Android WebView as a uni-app native component, placed under a thin horizontal progress
 * bar inside a LinearLayout. NVLoad builds and configures the view and keeps references to the
 * WebView and its chrome client. The exposed JS methods post their work to the main dispatcher,
 * because the WebView must be touched on the UI thread. The url prop flows from componentSetUrl
 * through the watch registered in $init to reload. evaluateResult is handed to both the download
 * listener and the chrome client, and getEvaluateData reads it back.
 */
package uts.sdk.modules.appWebview

import android.webkit.WebView
import android.widget.LinearLayout
import android.widget.ProgressBar
import com.taobao.weex.annotation.JSMethod
import com.taobao.weex.ui.component.WXComponentProp
import io.dcloud.feature.uniapp.UniSDKInstance
import io.dcloud.feature.uniapp.bridge.UniJSCallback
import io.dcloud.feature.uniapp.ui.action.AbsComponentData
import io.dcloud.feature.uniapp.ui.component.AbsVContainer
import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.UTSJSONObject
import io.dcloud.uts._uO
import io.dcloud.uts.replace
import io.dcloud.uts.toString
import io.dcloud.uts.component.UTSComponent
import io.dcloud.uts.component.UTSSize
import io.dcloud.uts.console
import org.json.JSONObject

open class UtsWebviewComponent(instance: UniSDKInstance?, parent: AbsVContainer<*>?, componentData: AbsComponentData<*>?): UTSComponent<LinearLayout>(instance, parent, componentData) {
    /**
     * Stays null until NVLoad runs; every method uses ?. on it, so calls made before loading do
     * nothing.
     */
    var webview: WebView? = null
    var url: String = ""
    /**
     * Kept so activityResult can forward results to the same client the WebView uses.
     */
    private var webChromeClient: MyWebChromeClient? = null;

    override fun NVLoad(): LinearLayout {
        val ctx = this.`$androidContext`!!;
        val mActivity = UTSAndroid.getUniActivity();
        // 进度条
        val progressBar = ProgressBar(ctx, null, android.R.attr.progressBarStyleHorizontal);
        //初始化 webview 组件
        val myWebView = WebView(ctx);
        webview = myWebView
        //设置Client
        myWebView.webViewClient = MyWebViewClient(this);
        // The download listener and the chrome client share evaluateResult, which getEvaluateData
        // reports later.
        myWebView.setDownloadListener(MyDownloadListener(this, evaluateResult))
        val webChromeClient = MyWebChromeClient(mActivity, progressBar, this, evaluateResult);
        this.webChromeClient = webChromeClient;
        myWebView.webChromeClient = webChromeClient;

        val webSettings = myWebView.settings;
        // Needed both for the jsAndroid bridge and for the javascript: URL that
        // receiveMsgFromNative loads.
        webSettings.javaScriptEnabled = true;
        webSettings.domStorageEnabled = true;
        //根据自己的需求调整
        webSettings.loadWithOverviewMode = true;
        webSettings.useWideViewPort = true
        //设置WebView是否使用其内置的变焦机制，该机制集合屏幕缩放控件使用，默认是false，不可缩放
        webSettings.builtInZoomControls = true
        // 在默认 UA 后追加应用标识与版本号，并去掉 uni-app / Html5Plus 标记
        var userAgent = webSettings.userAgentString + " AXINFU2.0";
        userAgent += " YhkjApp/" + UTSAndroid.getAppVersion()["name"].toString(10)
        // The removals run after the extra tokens are appended, so the whole string is scanned;
        // trim only strips spaces left at the ends.
        userAgent = userAgent.replace("uni-app", "").replace("Html5Plus", "");
        userAgent = userAgent.trim();
        webSettings.userAgentString = userAgent;
        //jsAndroid 为前端 window 绑定 android 原生的名称
        myWebView.addJavascriptInterface(MJavascriptInterface(this), "jsAndroid");

        val mLayout = LinearLayout(ctx);
        // The bar's height of 6 is in pixels, and the WebView takes the remaining space.
        val mProgressBarParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 6);
        mLayout.addView(progressBar, mProgressBarParams);
        val webParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        mLayout.addView(myWebView, webParams)
        return mLayout;
    }

    @JSMethod(uiThread = true)
    fun getEvaluateData(call : UniJSCallback) {
        // Builds a snapshot of evaluateResult's name and data at call time.
        call.invoke(object : UTSJSONObject() {
            var name = evaluateResult.name
            var data = evaluateResult.data
        })
    }

    @JSMethod(uiThread = false)
    fun reload(url : String){
        UTSAndroid.getDispatcher("main").async({
            this.webview?.loadUrl(url);
        }, null)
    }
    @JSMethod(uiThread = false)
    fun receiveMsgFromNative(message : String?){
        console.log(message)
        UTSAndroid.getDispatcher("main").async({
            // quote escapes the text into a JS string literal; a null message becomes the text
            // "null" through toString, so the page receives "null".
            this.webview?.loadUrl("javascript:receiveMsgFromNative(" + JSONObject.quote(message.toString()) + ")");
        }, null)
    }
    @JSMethod(uiThread = false)
    fun canGoBack(call: UniJSCallback){
        UTSAndroid.getDispatcher("main").async({
            // The callback fires from the main thread; the value is null if the WebView was never
            // created.
            call.invoke(
                _uO(
                    "canGoBack" to this.webview?.canGoBack()
                )
            );
        }, null)
    }
    @JSMethod(uiThread = false)
    fun goBack(){
        UTSAndroid.getDispatcher("main").async({
            this.webview?.goBack();
        }, null)
    }

    @JSMethod(uiThread = false)
    fun activityResult(requestCode: Int, resultCode: Int, data: String){
        console.log(requestCode)
        console.log(data)
        UTSAndroid.getDispatcher("main").async({
            this.webChromeClient?.activityResult(requestCode, resultCode, data);
        }, null)
    }

    override fun `$init`() {
        // The watcher receives (new, old) and reloads with the new URL.
        this.`$watch`("url", { newValue: String, _: String ->
            this.reload(newValue)
        })
    }

    @WXComponentProp(name = "url")
    fun componentSetUrl(v: String){
        url = v
        // Fires the url watch from $init, so every prop change reloads the page.
        this.`$componentWatchDispatch`("url", v)
    }

    override fun created() { }

    override fun NVMeasure(size: UTSSize): UTSSize {
        // Returns the offered size unchanged, so the host layout decides the size.
        return size;
    }
}
