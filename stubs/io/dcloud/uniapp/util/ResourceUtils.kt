// Stand-in for the framework's resource helper: CSS colour strings to Android colours.
package io.dcloud.uniapp.util

import android.graphics.Color

object ResourceUtils {
    /** "#rgb", "#rgba", "#rrggbb", "#rrggbbaa", "rgb(r,g,b)", "rgba(r,g,b,a)" or a colour name; [default] otherwise. */
    fun getColor(color: String?, default: Int): Int {
        val c = color?.trim()?.lowercase() ?: return default
        try {
            if (c.startsWith("#")) {
                val hex = if (c.length <= 5) c.drop(1).map { "$it$it" }.joinToString("") else c.drop(1)
                val v = hex.toLong(16).toInt()
                return when (hex.length) {
                    6 -> v or (0xff shl 24)
                    8 -> (v ushr 8) or (v shl 24)
                    else -> default
                }
            }
            if (c.startsWith("rgb")) {
                val n = c.substringAfter("(").substringBefore(")").split(",").map { it.trim().toFloat() }
                val a = if (n.size == 4) (n[3] * 255).toInt() else 255
                return Color.argb(a, n[0].toInt(), n[1].toInt(), n[2].toInt())
            }
            return Color.parseColor(c)
        } catch (e: Exception) {
            return default
        }
    }
}
