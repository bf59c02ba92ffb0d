// Stand-in for the framework's list scroll listener: turns RecyclerView scrolls into the component's
// `scroll` events, `scrolltoupper`/`scrolltolower` on entering the threshold at either end (50 px by
// default, or the upper-threshold/lower-threshold attributes) and `scrollend` when it comes to rest.
package io.dcloud.uniapp.ui.view.list

import androidx.recyclerview.widget.RecyclerView
import io.dcloud.uniapp.runtime.UniScrollEvent
import io.dcloud.uniapp.runtime.UniScrollEventDetail
import io.dcloud.uniapp.ui.component.BasicRecyclerViewComponent
import io.dcloud.uniapp.util.UniUtil

open class UniRecyclerViewOnScrollListener(val component: BasicRecyclerViewComponent) : RecyclerView.OnScrollListener() {
    private var atUpper = true
    private var atLower = false

    /** Positions and deltas in CSS px. */
    private fun event(type: String, rv: RecyclerView, dx: Int = 0, dy: Int = 0, direction: String? = null): UniScrollEvent {
        val d = rv.resources.displayMetrics.density
        fun css(px: Int) = px / d
        return UniScrollEvent(type, UniScrollEventDetail(
            css(rv.computeVerticalScrollOffset()), css(rv.computeHorizontalScrollOffset()),
            css(rv.computeVerticalScrollRange()), css(rv.computeHorizontalScrollRange()), css(dx), css(dy), direction
        ))
    }

    private fun threshold(key: String): Float = component.attrs[key]?.let { UniUtil.value2px(it.toString()) } ?: UniUtil.value2px(50)

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        if (dx == 0 && dy == 0) return
        component.sendEvent("scroll", event("scroll", recyclerView, dx, dy))
        val vertical = component.orientation == RecyclerView.VERTICAL
        val offset = if (vertical) recyclerView.computeVerticalScrollOffset() else recyclerView.computeHorizontalScrollOffset()
        val range = if (vertical) recyclerView.computeVerticalScrollRange() - recyclerView.height
        else recyclerView.computeHorizontalScrollRange() - recyclerView.width
        val upper = offset <= threshold("upperThreshold")
        val lower = range - offset <= threshold("lowerThreshold")
        if (upper && !atUpper) component.sendEvent("scrolltoupper", event("scrolltoupper", recyclerView, direction = if (vertical) "top" else "left"))
        if (lower && !atLower) component.sendEvent("scrolltolower", event("scrolltolower", recyclerView, direction = if (vertical) "bottom" else "right"))
        atUpper = upper
        atLower = lower
    }

    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
        if (newState == RecyclerView.SCROLL_STATE_IDLE) component.sendEvent("scrollend", event("scrollend", recyclerView))
    }
}
