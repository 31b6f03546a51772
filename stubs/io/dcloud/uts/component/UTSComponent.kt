// Stand-in for the uni-app runtime (the host that loads this plug-in): the component base class
// that the plug-in extends. It is no rebuild of the runtime; see README.md.
package io.dcloud.uts.component

import android.content.Context
import android.view.View
import io.dcloud.feature.uniapp.UniSDKInstance
import io.dcloud.feature.uniapp.ui.action.AbsComponentData
import io.dcloud.feature.uniapp.ui.component.AbsVContainer

class UTSSize

abstract class UTSComponent<T : View>(instance: UniSDKInstance?, parent: AbsVContainer<*>?, componentData: AbsComponentData<*>?) {
    val `$androidContext`: Context? = instance?.context

    /** The host's part: the listener of each event that the component emits. */
    val eventListeners = HashMap<String, () -> Unit>()
    private val watchers = HashMap<String, MutableList<(Any?, Any?) -> Unit>>()
    private val watchedValues = HashMap<String, Any?>()

    fun `$emit`(event: String) {
        eventListeners[event]?.invoke()
    }

    @Suppress("UNCHECKED_CAST")
    fun <V> `$watch`(name: String, callback: (V, V) -> Unit) {
        watchers.getOrPut(name) { mutableListOf() }.add(callback as (Any?, Any?) -> Unit)
    }

    /** Calls each watcher of [name] with the new value and the previous one (the new one the first time). */
    fun `$componentWatchDispatch`(name: String, value: Any?) {
        val previous = if (watchedValues.containsKey(name)) watchedValues[name] else value
        watchedValues[name] = value
        watchers[name]?.forEach { it(value, previous) }
    }

    open fun `$init`() {}

    open fun created() {}

    open fun NVMeasure(size: UTSSize): UTSSize = size

    abstract fun NVLoad(): T
}
