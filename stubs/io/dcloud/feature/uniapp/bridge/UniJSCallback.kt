// Stand-in for the uni-app runtime (the host that loads this plug-in): the callback that hands a
// result back to the page's JavaScript. It is no rebuild of the runtime; see README.md.
package io.dcloud.feature.uniapp.bridge

fun interface UniJSCallback {
    fun invoke(data: Any?)
}
