// Stand-in for the UTS console (io.dcloud.uts.console): to the Android log and to standard output.
package io.dcloud.uts

import android.util.Log

object console {
    private fun text(args: Array<out Any?>) = args.joinToString(" ") { if (it is Number) numberToString(it) else it.toString() }
    private fun out(level: Int, tag: String, args: Array<out Any?>) {
        val t = text(args)
        println("[$tag] $t")
        try { Log.println(level, "console", t) } catch (_: Throwable) {}
    }
    fun log(vararg args: Any?) = out(Log.INFO, "LOG", args)
    fun warn(vararg args: Any?) = out(Log.WARN, "WARN", args)
    fun error(vararg args: Any?) = out(Log.ERROR, "ERROR", args)
}
