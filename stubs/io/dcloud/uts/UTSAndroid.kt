// Stand-in for the UTS language's Android bridge (io.dcloud.uts.UTSAndroid).
package io.dcloud.uts

import android.os.Handler
import android.os.Looper
import io.dcloud.uniapp.UniSDKEngine
import java.util.concurrent.Executors

/** Runs tasks on one named thread: "main" is the main looper, anything else the shared background thread. */
class UTSTaskDispatcher(private val main: Boolean) {
    fun async(task: (Any?) -> Unit, param: Any? = null) {
        if (main) Handler(Looper.getMainLooper()).post { task(param) } else UTSAndroid.io.execute { task(param) }
    }
}

object UTSAndroid {
    internal val io by lazy { Executors.newSingleThreadExecutor { r -> Thread(r, "uts-io").apply { isDaemon = true } } }

    /** Ends the app: every open activity finishes. */
    fun exit() {
        UniSDKEngine.activities.toList().forEach { it.finish() }
    }

    fun getDispatcher(name: String?): UTSTaskDispatcher = UTSTaskDispatcher(name == "main")

    /** The JS typeof of a value. */
    fun `typeof`(value: Any?): String = when (value) {
        null -> "object"
        is String -> "string"
        is Number -> "number"
        is Boolean -> "boolean"
        is Function<*> -> "function"
        else -> "object"
    }
}
