// Stand-in for the annotation the uni-app runtime reads to expose a component method to the
// page's JavaScript. It is no rebuild of the runtime; see README.md.
package com.taobao.weex.annotation

@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.FUNCTION)
annotation class JSMethod(val uiThread: Boolean = true)
