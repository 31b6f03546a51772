/*
 * Mounts the webview component in each test as the host does and checks what it does toward the
 * page and toward the host. It covers what the component loads, its settings and user agent, the
 * jsAndroid bridge, link handling, progress, title, downloads, the file chooser, permission
 * prompts and cookie clearing. Emitted events reach the host only as a bare name, so the
 * evaluateJs listener pulls the pending result with getEvaluateData and records it in events. Work
 * the component posts runs on the main looper only when idle() is called, so assertions follow an
 * idle().
 */
package uts.sdk.modules.appWebview

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.webkit.CookieManager
import android.webkit.PermissionRequest
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.widget.LinearLayout
import android.widget.ProgressBar
import io.dcloud.feature.uniapp.UniSDKInstance
import io.dcloud.feature.uniapp.bridge.UniJSCallback
import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.UTSJSONObject
import org.json.JSONObject
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

/** Drives the component mounted as the host mounts it: `$init()`, `created()`, `NVLoad()`, then the `url` prop. */
@RunWith(RobolectricTestRunner::class)
class UtsWebviewComponentTest {
    private lateinit var activity: Activity
    private lateinit var component: UtsWebviewComponent
    private lateinit var layout: LinearLayout
    private lateinit var webView: WebView
    /**
     * Each evaluateJs emission, recorded in order as its name paired with its data.
     */
    private val events = mutableListOf<Pair<Any?, Any?>>()

    @Before
    fun mount() {
        // This package-level result outlives each test instance, so it is replaced before every
        // mount and no earlier test's data leaks in.
        evaluateResult = EvaluateResult()
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        UTSAndroid.setUniActivity(activity)
        // Gives the user agent its suffix, which showsThePageOfTheUrlProp checks as YhkjApp/2.1.0.
        shadowOf(activity.packageManager).getInternalMutablePackageInfo(activity.packageName).versionName = "2.1.0"
        component = UtsWebviewComponent(UniSDKInstance(activity), null, null)
        component.`$init`()
        component.created()
        layout = component.NVLoad()
        webView = component.webview!!
        component.eventListeners["evaluateJs"] = {
            component.getEvaluateData { events.add((it as UTSJSONObject)["name"] to it["data"]) }
        }
        // Every test starts with this first page loaded, which is why idle() follows.
        component.componentSetUrl("https://example.com/first")
        idle()
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun lastLoaded() = shadowOf(webView).lastLoadedUrl

    /**
     * The component's own chrome client, so tests can call its callbacks directly as a WebView
     * would.
     */
    private val chromeClient get() = shadowOf(webView).webChromeClient as MyWebChromeClient

    @Test
    fun showsThePageOfTheUrlProp() {
        assertEquals("https://example.com/first", lastLoaded())
        // NVLoad's layout holds the progress bar first and the WebView second.
        assertTrue(layout.getChildAt(0) is ProgressBar)
        assertSame(webView, layout.getChildAt(1))
        assertTrue(webView.settings.javaScriptEnabled)
        assertTrue(webView.settings.domStorageEnabled)
        assertTrue(webView.settings.userAgentString.endsWith(" AXINFU2.0 YhkjApp/2.1.0"))
        assertTrue(shadowOf(webView).getJavascriptInterface("jsAndroid") is MJavascriptInterface)
    }

    @Test
    fun reloadsAnswersHistoryAndGoesBack() {
        val answers = mutableListOf<Any?>()
        val record = UniJSCallback { answers.add((it as UTSJSONObject)["canGoBack"]) }
        // Robolectric's shadow adds no history on load, so each test step pushes its URL itself to
        // stand for a visited page.
        val history = shadowOf(webView)
        history.pushEntryToHistory("https://example.com/first")
        component.canGoBack(record)
        component.reload("https://example.com/second")
        idle()
        assertEquals("https://example.com/second", lastLoaded())
        history.pushEntryToHistory("https://example.com/second")
        // Traced: one entry gives false, two entries give true, and after goBack one entry gives
        // false again.
        component.canGoBack(record)
        component.goBack()
        component.canGoBack(record)
        // The answers are read only after idling, since the component may post them to the main
        // looper.
        idle()
        assertEquals(listOf(false, true, false), answers)
        assertEquals(1, history.goBackInvocations)
    }

    @Test
    fun sendsMessagesToThePageQuoted() {
        component.receiveMsgFromNative("say \"hi\"")
        idle()
        // The message is sent as a quoted JavaScript string literal, so say "hi" arrives as "say
        // \"hi\"".
        assertEquals("javascript:receiveMsgFromNative(\"say \\\"hi\\\"\")", lastLoaded())
    }

    @Test
    fun pageRequestsThroughJsAndroidEmitEvaluateJs() {
        val js = shadowOf(webView).getJavascriptInterface("jsAndroid") as MJavascriptInterface
        js.scan()
        // scanBtn emits the same scan event as scan.
        js.scanBtn()
        js.locationService()
        js.shareHref("https://share")
        js.closeWeb()
        js.fileDownload("https://file")
        js.yhThirdAuthTicket("ticket")
        js.pay("s1", "wx", "p1")
        idle()
        assertEquals(listOf("scan", "scan", "locationService", "shareHref", "closeWeb", "fileDownload", "yhThirdAuthTicket", "pay"),
            events.map { it.first })
        // The data of shareHref, fileDownload and yhThirdAuthTicket (events 3, 5 and 6) is the
        // argument each was given.
        assertEquals(listOf("https://share", "https://file", "ticket"), listOf(events[3].second, events[5].second, events[6].second))
        val pay = events[7].second as UTSJSONObject
        // pay's data is an object whose keys serialNo, channel and payData carry the three
        // arguments in order.
        assertEquals(listOf("s1", "wx", "p1"), listOf(pay["serialNo"], pay["channel"], pay["payData"]))
    }

    @Test
    fun answersDeviceIdAndNameToThePage() {
        // The stub getDeviceInfo reads ANDROID_ID from secure settings, so this value is what
        // getIdfv sends to the page.
        Settings.Secure.putString(activity.contentResolver, Settings.Secure.ANDROID_ID, "a1b2c3")
        val js = shadowOf(webView).getJavascriptInterface("jsAndroid") as MJavascriptInterface
        js.getIdfv()
        idle()
        assertEquals("javascript:receiveMsgFromNative(\"a1b2c3\")", lastLoaded())
        js.getDeviceName()
        idle()
        // getDeviceName sends Build.DISPLAY, which the stub reports as romName, quoted as
        // JSONObject.quote would quote it.
        assertEquals("javascript:receiveMsgFromNative(" + JSONObject.quote(Build.DISPLAY) + ")", lastLoaded())
    }

    @Test
    @Suppress("DEPRECATION")
    fun closeLinkIsKeptFromLoading() {
        // The deprecated String overload of shouldOverrideUrlLoading is the one called here, hence
        // the suppression.
        val client = shadowOf(webView).webViewClient
        assertTrue(client.shouldOverrideUrlLoading(webView, "https://www.close.com/?from=page"))
        assertFalse(client.shouldOverrideUrlLoading(webView, "https://example.com/next"))
        // Only the close link is kept from loading, and it emits closeWeb with empty data; the
        // other URL emits nothing.
        assertEquals(listOf<Pair<Any?, Any?>>("closeWeb" to ""), events)
    }

    @Test
    fun progressAndTitle() {
        val bar = layout.getChildAt(0) as ProgressBar
        chromeClient.onProgressChanged(webView, 100)
        assertEquals(View.GONE, bar.visibility)
        // At 100 the bar is hidden, and any lower value shows it again with that progress.
        chromeClient.onProgressChanged(webView, 40)
        assertEquals(View.VISIBLE, bar.visibility)
        assertEquals(40, bar.progress)
        chromeClient.onReceivedTitle(webView, "Home")
        assertEquals(listOf<Pair<Any?, Any?>>("title" to "Home"), events)
    }

    @Test
    fun fileUploadHandsThePageTheChosenFile() {
        val received = mutableListOf<List<Uri>?>()
        val callback = ValueCallback<Array<Uri>> { received.add(it?.toList()) }
        // A minimal chooser request that allows any type and has no capture, title or file name
        // hint.
        val params = object : WebChromeClient.FileChooserParams() {
            override fun getMode() = MODE_OPEN
            override fun getAcceptTypes() = arrayOf("*/*")
            override fun isCaptureEnabled() = false
            override fun getTitle() = null
            override fun getFilenameHint() = null
            override fun createIntent() = Intent()
        }
        assertTrue(chromeClient.onShowFileChooser(webView, callback, params))
        assertEquals(listOf<Pair<Any?, Any?>>("onShowFileChooser" to ""), events)
        val started = shadowOf(activity).nextStartedActivityForResult
        // The chooser is started for a result under request code 10000, which activityResult
        // matches.
        assertEquals(10000, started.requestCode)
        assertEquals(Intent.ACTION_CHOOSER, started.intent.action)

        // A result under any other request code, 9999 here, delivers nothing to the page.
        component.activityResult(9999, Activity.RESULT_OK, "content://files/other")
        component.activityResult(10000, Activity.RESULT_OK, "content://files/1")
        idle()
        assertEquals(listOf(listOf(Uri.parse("content://files/1"))), received)

        chromeClient.onShowFileChooser(webView, callback, params)
        chromeClient.onShowFileChooser(webView, callback, params)
        // Two choosers opened and one cancelled result add two null answers; the blank data string
        // yields no URI.
        component.activityResult(10000, Activity.RESULT_CANCELED, " ")
        idle()
        assertEquals(listOf(listOf(Uri.parse("content://files/1")), null, null), received)
    }

    @Test
    fun downloadGivesItsUrl() {
        shadowOf(webView).downloadListener.onDownloadStart("https://example.com/a.pdf", "ua", "", "application/pdf", 10)
        // Only the download URL becomes event data; the user agent, MIME type and length are
        // dropped.
        assertEquals(listOf<Pair<Any?, Any?>>("webViewDownload" to "https://example.com/a.pdf"), events)
    }

    @Test
    fun asksTheUserBeforeGrantingPermissionsAndGeolocation() {
        var granted: List<String>? = null
        chromeClient.onPermissionRequest(object : PermissionRequest() {
            override fun getOrigin() = Uri.parse("https://example.com")
            override fun getResources() = arrayOf(RESOURCE_VIDEO_CAPTURE, RESOURCE_AUDIO_CAPTURE)
            override fun grant(resources: Array<String>) { granted = resources.toList() }
            override fun deny() { granted = emptyList() }
        })
        // Nothing is granted until the user answers the dialog.
        assertNull(granted)
        answer(DialogInterface.BUTTON_POSITIVE)
        // A positive answer grants exactly the resources the page asked for.
        assertEquals(listOf(PermissionRequest.RESOURCE_VIDEO_CAPTURE, PermissionRequest.RESOURCE_AUDIO_CAPTURE), granted)
        var allowed: Boolean? = null
        chromeClient.onGeolocationPermissionsShowPrompt("https://example.com") { _, allow, _ -> allowed = allow }
        assertNull(allowed)
        answer(DialogInterface.BUTTON_NEGATIVE)
        // A negative answer on the geolocation prompt reports allow as false.
        assertEquals(false, allowed)
    }

    /**
     * Clicks the given button on the newest dialog, then idles so the click's result is delivered.
     */
    private fun answer(button: Int) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick()
        idle()
    }

    @Test
    fun clearsCookies() {
        CookieManager.getInstance().setCookie("https://example.com", "session=1")
        // The component's cookie clearing, called as a package-level function, empties
        // Robolectric's CookieManager.
        clearWKWebViewCacheByJs()
        assertNull(CookieManager.getInstance().getCookie("https://example.com"))
    }
}
