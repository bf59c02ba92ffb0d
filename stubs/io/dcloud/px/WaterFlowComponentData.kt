// Stand-in for the framework's data of a waterflow: columns, gaps and padding from its attributes.
package io.dcloud.px

import io.dcloud.uniapp.runtime.UniElementImpl
import io.dcloud.uniapp.ui.component.ComponentData
import io.dcloud.uniapp.util.UniUtil

open class WaterFlowComponentData(element: UniElementImpl) : ComponentData(element) {
    private val a get() = element.attributes

    fun getScrollDirection(): String? = if (a["scrollY"] == false) "none" else "vertical"

    fun getCrossAxisCount(default: Int): Int = UniUtil.getInt(a["crossAxisCount"], default)

    fun getMainAxisGap(default: Float): Float = a["mainAxisGap"]?.let { UniUtil.value2px(it.toString()) } ?: default

    fun getCrossAxisGap(default: Float): Float = a["crossAxisGap"]?.let { UniUtil.value2px(it.toString()) } ?: default

    /** Top, right, bottom, left in px, from a number, a list of 1, 2 or 4 values, or a CSS string. */
    fun getPadding(): FloatArray {
        val v = a["padding"] ?: return floatArrayOf(0f, 0f, 0f, 0f)
        val p = (if (v is List<*>) v else v.toString().trim().split(Regex("\\s+"))).map { UniUtil.value2px(it.toString()) }
        return when (p.size) {
            1 -> FloatArray(4) { p[0] }
            2, 3 -> floatArrayOf(p[0], p[1], p.getOrElse(2) { p[0] }, p[1])
            else -> floatArrayOf(p[0], p[1], p[2], p[3])
        }
    }

    fun getVerticalScrollRange(): Int = 0
}
