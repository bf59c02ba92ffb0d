// Stand-in for the framework's data of a list-view: its scroll direction and whether it has sticky headers.
package io.dcloud.px

import androidx.recyclerview.widget.RecyclerView
import io.dcloud.uniapp.runtime.UniElementImpl
import io.dcloud.uniapp.ui.component.ComponentData

open class ScrollerComponentData(element: UniElementImpl) : ComponentData(element) {
    /** "horizontal", "vertical" or "none", from `direction` or the `scroll-x`/`scroll-y` switches. */
    val scrollDirection: String?
        get() {
            val a = element.attributes
            (a["direction"] as? String)?.let { return it }
            return when {
                a["scrollX"] == true -> "horizontal"
                a["scrollY"] == false -> "none"
                else -> "vertical"
            }
        }

    fun toOrientation(direction: String?): Int = if (direction == "horizontal") RecyclerView.HORIZONTAL else RecyclerView.VERTICAL

    /** True when the list holds sticky headers. */
    val sticky: Boolean
        get() = element.children.any { it.tagName == "sticky-section" || it.tagName == "sticky-header" }
}
