// Stand-in for the uni-app runtime (the host that loads this plug-in): the parts of io.dcloud.uts
// that the plug-in calls. It is no rebuild of the runtime; see README.md.
package io.dcloud.uts

import android.app.Activity
import android.os.Handler
import android.os.Looper

object console {
    fun log(vararg args: Any?) {
        println(args.joinToString(" "))
    }
}

/** A JSON-like object: values set by [_uO] or held as properties of a subclass, read by key. */
open class UTSJSONObject {
    internal val values = LinkedHashMap<String, Any?>()

    operator fun get(key: String): Any? {
        if (values.containsKey(key)) return values[key]
        val field = generateSequence<Class<*>>(javaClass) { it.superclass }
            .firstNotNullOfOrNull { type -> type.declaredFields.firstOrNull { it.name == key } } ?: return null
        field.isAccessible = true
        return field.get(this)
    }
}

fun _uO(vararg pairs: Pair<String, Any?>): UTSJSONObject {
    val obj = UTSJSONObject()
    obj.values.putAll(pairs)
    return obj
}

/** JavaScript's String.replace with a string pattern: the first occurrence only. */
fun String.replace(searchValue: String, replaceValue: String): String = replaceFirst(searchValue, replaceValue)

/** JavaScript's toString(radix): whole numbers in that radix, anything else as it prints. */
fun Any?.toString(radix: Number): String = when (this) {
    is Int, is Long, is Short, is Byte -> (this as Number).toLong().toString(radix.toInt())
    else -> toString()
}

class Dispatcher(private val handler: Handler) {
    fun async(action: (Any?) -> Unit, param: Any?) {
        handler.post { action(param) }
    }
}

object UTSAndroid {
    private var uniActivity: Activity? = null

    /** The host's part: the activity it shows the page in. */
    fun setUniActivity(activity: Activity?) {
        uniActivity = activity
    }

    fun getUniActivity(): Activity? = uniActivity

    /** This stand-in runs every task on the main thread's looper. */
    fun getDispatcher(thread: String): Dispatcher = Dispatcher(Handler(Looper.getMainLooper()))

    fun getAppVersion(): UTSJSONObject {
        val activity = uniActivity!!
        val info = activity.packageManager.getPackageInfo(activity.packageName, 0)
        return _uO("name" to info.versionName)
    }
}
