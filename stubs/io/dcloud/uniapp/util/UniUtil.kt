// Stand-in for the framework's value helpers: CSS lengths to device pixels and back, number
// parsing of style values, and URL joining.
package io.dcloud.uniapp.util

import android.content.res.Resources

object UniUtil {
    private val metrics get() = Resources.getSystem().displayMetrics

    /** "16px", "16" (CSS px), "750rpx" (the screen width) to device px; [default] when it is none of them. */
    fun String.value2px(default: Float): Float {
        val v = trim()
        return when {
            v.endsWith("rpx") -> v.dropLast(3).toFloatOrNull()?.let { it * metrics.widthPixels / 750f }
            else -> v.removeSuffix("px").toFloatOrNull()?.value2px()
        } ?: default
    }

    /** CSS px to device px. */
    @JvmName("numberValue2px")
    fun Number.value2px(): Float = toFloat() * metrics.density

    fun value2px(value: String): Float = value.value2px(0f)

    fun value2px(value: Number): Float = value.value2px()

    /** Device px to CSS px (dp). */
    fun Int.px2dip(): Float = this / metrics.density

    fun String.getFloat(default: Float): Float = trim().removeSuffix("px").toFloatOrNull() ?: default

    fun String.getInt(default: Int): Int = trim().toIntOrNull() ?: default

    fun getFloat(value: Any?, default: Float): Float = (value as? Number)?.toFloat() ?: value?.toString()?.getFloat(default) ?: default

    fun getInt(value: Any?, default: Int): Int = (value as? Number)?.toInt() ?: value?.toString()?.getInt(default) ?: default

    fun getBoolean(value: Any?, default: Boolean): Boolean = value as? Boolean ?: value?.toString()?.toBooleanStrictOrNull() ?: default

    fun getString(value: Any?, default: String? = null): String? = value as? String ?: default

    /** A scroll animation's duration (ms) for a distance in px: [base] plus a little per screen height. */
    fun calculateAnimationTime(distance: Number, base: Int): Long =
        (base + 100 * distance.toFloat() / metrics.heightPixels.coerceAtLeast(1)).toLong().coerceAtMost(base * 3L)

    fun isNetPath(path: String): Boolean = path.startsWith("http://", true) || path.startsWith("https://", true)

    /** [path] joined to the folder [base], with "." and ".." segments resolved; a scheme on [base] is kept. */
    fun standardizedURL(base: String, path: String): String {
        val scheme = if (base.contains("://")) base.substringBefore("://") + "://" else ""
        val out = ArrayList<String>()
        (base.substring(scheme.length).trimEnd('/') + "/" + path).split('/').forEachIndexed { i, s ->
            when {
                s == ".." -> if (out.size > 1) out.removeAt(out.size - 1)
                s == "." || (s.isEmpty() && i > 0) -> {}
                else -> out.add(s)
            }
        }
        return scheme + out.joinToString("/")
    }
}
