// Stand-in for the UTS language's Android bridge (io.dcloud.uts.UTSAndroid).
package io.dcloud.uts

import android.os.Handler
import android.os.Looper
import io.dcloud.uniapp.UniSDKEngine
import io.dcloud.uniapp.appframe.UniAppThemeManager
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

    /** The app theme ("light", "dark" or "auto") and the OS theme; app theme listeners by id. */
    fun getAppTheme(): String = UniSDKEngine.getAppHost()?.appTheme ?: "auto"
    fun getOsTheme(): String = UniSDKEngine.getAppHost()?.osTheme ?: "light"
    fun onAppThemeChanged(callback: (UTSJSONObject) -> Unit): Number = UniAppThemeManager.onAppThemeChanged(callback)
    fun offAppThemeChanged(id: Number) = UniAppThemeManager.offAppThemeChanged(id)

    /** The status bar height in dp. */
    fun getStatusBarHeight(): Number {
        val res = android.content.res.Resources.getSystem()
        val id = res.getIdentifier("status_bar_height", "dimen", "android")
        return if (id == 0) 0 else res.getDimensionPixelSize(id) / res.displayMetrics.density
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
