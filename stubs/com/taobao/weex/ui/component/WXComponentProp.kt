// Stand-in for the annotation the uni-app runtime reads to bind a page attribute to a component
// setter. It is no rebuild of the runtime; see README.md.
package com.taobao.weex.ui.component

@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.FUNCTION)
annotation class WXComponentProp(val name: String)
