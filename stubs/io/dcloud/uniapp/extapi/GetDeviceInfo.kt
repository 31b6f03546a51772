// Stand-in for the uni-app runtime (the host that loads this plug-in): its device-info API, read
// from the device. It is no rebuild of the runtime; see README.md.
package io.dcloud.uniapp.extapi

import android.os.Build
import android.provider.Settings
import io.dcloud.uts.UTSAndroid

class GetDeviceInfoResult(val deviceId: String?, val romName: String?)

fun getDeviceInfo(options: Any?): GetDeviceInfoResult {
    val resolver = UTSAndroid.getUniActivity()!!.contentResolver
    return GetDeviceInfoResult(Settings.Secure.getString(resolver, Settings.Secure.ANDROID_ID), Build.DISPLAY)
}
