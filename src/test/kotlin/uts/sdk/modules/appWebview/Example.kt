/*
 * Mounts the webview component under Robolectric the way the host would and loads the page named
 * by the url system property. It prints three things: each evaluateJs event the page raises, the
 * URL the WebView shadow recorded, and the user agent the component built. The activity must be
 * registered with UTSAndroid and given a version name before the component is created.
 */
package uts.sdk.modules.appWebview

import android.app.Activity
import android.os.Looper
import io.dcloud.feature.uniapp.UniSDKInstance
import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.UTSJSONObject
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The start example: does the uni-app host's part for the component under Robolectric, and no more.
 * Kept out of the default test run; see README.md for the command that starts it with a URL.
 */
@RunWith(RobolectricTestRunner::class)
class Example {
    @Test
    fun run() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        UTSAndroid.setUniActivity(activity)
        // The stub's getAppVersion reads this version name, and the component puts it into the
        // user agent printed at the end.
        shadowOf(activity.packageManager).getInternalMutablePackageInfo(activity.packageName).versionName = "1.0.0"

        val component = UtsWebviewComponent(UniSDKInstance(activity), null, null)
        component.`$init`()
        component.created()
        activity.setContentView(component.NVLoad())
        // The stub's $emit passes no data, so the listener fetches the pending result with
        // getEvaluateData, a UTSJSONObject holding name and data.
        component.eventListeners["evaluateJs"] = {
            component.getEvaluateData { result ->
                println("evaluateJs: " + (result as UTSJSONObject)["name"] + " " + result["data"])
            }
        }
        component.componentSetUrl(System.getProperty("url"))
        // Loads and tasks posted through the stub dispatcher run on the main looper only when it
        // is idled here.
        shadowOf(Looper.getMainLooper()).idle()

        val webView = component.webview!!
        // Robolectric fetches nothing, so this is only the URL the shadow recorded as loaded.
        println("loaded: " + shadowOf(webView).lastLoadedUrl)
        println("user agent: " + webView.settings.userAgentString)
    }
}
