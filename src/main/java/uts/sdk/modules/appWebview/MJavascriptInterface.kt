/*
 * Exposes the methods that page JavaScript calls through the WebView bridge, and turns most calls
 * into an evaluateJs event on the component. Each action writes a name, and sometimes a payload,
 * into the shared evaluateResult and then emits. A later call replaces both fields, so the values
 * are valid only for the event that was just sent. The two device queries skip the event slot and
 * answer through receiveMsgFromNative instead.
 */
package uts.sdk.modules.appWebview

import android.webkit.JavascriptInterface

import io.dcloud.uniapp.extapi.getDeviceInfo
import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.UTSJSONObject

open class MJavascriptInterface(val comp: UtsWebviewComponent) {

    @JavascriptInterface
    open fun scan() {
        // Bridge methods run on a WebView background thread, so the write and the emit are posted
        // to the main dispatcher. This keeps the component work on the UI thread.
        UTSAndroid.getDispatcher("main").async({
            evaluateResult.name = "scan"
            comp.`$emit`("evaluateJs")
        }, null)
    }

    @JavascriptInterface
    open fun scanBtn() {
        // This is an alias for scan and raises the same scan event.
        scan()
    }

    @JavascriptInterface
    open fun locationService() {
        UTSAndroid.getDispatcher("main").async({
            evaluateResult.name = "locationService"
            comp.`$emit`("evaluateJs")
        }, null)
    }

    @JavascriptInterface
    open fun shareHref(data : String) {
        UTSAndroid.getDispatcher("main").async({
            evaluateResult.name = "shareHref"
            evaluateResult.data = data;
            comp.`$emit`("evaluateJs")
        }, null)
    }

    @JavascriptInterface
    open fun getIdfv() {
        // Unlike the actions, this runs directly on the bridge thread and returns the deviceId
        // through receiveMsgFromNative.
        comp.receiveMsgFromNative(getDeviceInfo(null).deviceId)
    }

    @JavascriptInterface
    open fun getDeviceName() {
        comp.receiveMsgFromNative(getDeviceInfo(null).romName)
    }

    @JavascriptInterface
    open fun pay(serialNo : String, channel : String, payData : String) {
        UTSAndroid.getDispatcher("main").async({
			// Packs the three bridge strings into one UTSJSONObject, so a single payload carries
			// the whole pay request.
			val payInfo = object : UTSJSONObject() {
				var serialNo: String = serialNo;
				var channel: String = channel;
				var payData: String = payData;
			};

            evaluateResult.name = "pay"
            evaluateResult.data = payInfo
            comp.`$emit`("evaluateJs")
        }, null)
    }
    
    @JavascriptInterface
    open fun closeWeb() {
        UTSAndroid.getDispatcher("main").async({
            evaluateResult.name = "closeWeb"
            comp.`$emit`("evaluateJs")
        }, null)
    }

    @JavascriptInterface
    open fun fileDownload(url : String) {
        UTSAndroid.getDispatcher("main").async({
            evaluateResult.name = "fileDownload"
            evaluateResult.data = url
            comp.`$emit`("evaluateJs")
        }, null)
    }
      
	@JavascriptInterface
	open fun yhThirdAuthTicket(data : String) {
		UTSAndroid.getDispatcher("main").async({
		    evaluateResult.name = "yhThirdAuthTicket"
		    evaluateResult.data = data;
		    comp.`$emit`("evaluateJs")
		}, null)
	}
}
