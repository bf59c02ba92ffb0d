// Stand-in for the framework's scroll-view component: it builds the vertical (UniScrollerView,
// inside a BounceSmartScrollerView when the refresher or bounce is on) or the horizontal
// (UniHorizontalScrollerView) scroller, applies scroll-top/-left/-into-view and the thresholds, and
// turns the scroller's reports into `scroll`, `scrolltoupper`, `scrolltolower` and `scrollend`.
// Attribute names come camel-cased (scrollTop). Positions are CSS px.
package io.dcloud.uniapp.ui.component

import android.content.Context
import android.view.View
import android.view.ViewGroup
import io.dcloud.uniapp.appframe.PageProxy
import android.view.animation.DecelerateInterpolator
import io.dcloud.uniapp.runtime.UniRefresherEvent
import io.dcloud.uniapp.runtime.UniRefresherEventDetail
import io.dcloud.uniapp.runtime.UniScrollEvent
import io.dcloud.uniapp.runtime.UniScrollEventDetail
import io.dcloud.uniapp.runtime.UniScrollViewElementImpl
import io.dcloud.uniapp.ui.view.refresh.core.BaseSmartSwipeLayout
import io.dcloud.uniapp.ui.view.refresh.wrapper.BounceSmartScrollerView
import io.dcloud.uniapp.ui.view.scroller.ScrollableView
import io.dcloud.uniapp.ui.view.scroller.UniHorizontalScrollerView
import io.dcloud.uniapp.ui.view.scroller.UniScrollerView
import io.dcloud.uniapp.util.UniUtil

/** The owner of a scroller, handed to its refresh wrapper. */
interface Scrollable

/** A parent that takes part in a scroller's nested scrolling: true means handled, skip the default. */
interface IParentNestedScrollListener {
    fun onStartNestedScroll(child: View, target: View, type: Int, axes: Int): Boolean
    fun onStopNestedScroll(target: View, type: Int)
    fun onNestedPreScroll(target: View, dx: Int, dy: Int, consumed: IntArray, type: Int): Boolean
    fun dispatchNestedPreScroll(dx: Int, dy: Int, consumed: IntArray?, offsetInWindow: IntArray?, type: Int): Boolean
    fun onNestedFling(velocityY: Int): Boolean
}

open class ScrollViewComponent(proxy: PageProxy, componentData: IComponentData) :
    BasicComponent<ViewGroup>(proxy, componentData), Scrollable, ScrollableView.ScrollListener {
    var scroller: ScrollableView? = null
        private set
    private val density get() = proxy.context.resources.displayMetrics.density

    private fun attr(name: String): Any? = element?.attributes?.get(name)

    override fun initComponentView(context: Context): ViewGroup {
        val horizontal = (element as? UniScrollViewElementImpl)?.horizontal == true
        val view: ViewGroup = if (horizontal) UniHorizontalScrollerView(context, id) else UniScrollerView(context, id)
        scroller = (view as ScrollableView).also {
            it.addScrollListener(this)
            it.setScrollable(attr("direction") != "none")
        }
        val refresher = UniUtil.getBoolean(attr("refresherEnabled"), false)
        if (horizontal || !(refresher || UniUtil.getBoolean(attr("bounces"), false))) return view
        return BounceSmartScrollerView(context, view as UniScrollerView, this, 1).also {
            it.setEnableRefresh(refresher)
            it.setEnableOverScrollDrag(true)
            it.setEnableOverScrollBounce(true)
            it.setReboundDuration(550)
            it.setReboundInterpolator(DecelerateInterpolator(1.3f))
            attr("refresherThreshold")?.let { t -> it.setRefreshThreshold(px(t)) }
            it.setRefreshListener(object : BaseSmartSwipeLayout.RefreshListener {
                override fun onPulling(offset: Float) = sendRefresher("refresherpulling", offset)
                override fun onRefresh() = sendRefresher("refresherrefresh", it.offset)
                override fun onRestore() = sendRefresher("refresherrestore", 0f)
                override fun onAbort() = sendRefresher("refresherabort", 0f)
            })
        }
    }

    private fun sendRefresher(type: String, offset: Float) =
        sendEvent(type, UniRefresherEvent(type, UniRefresherEventDetail(offset / density)))

    private fun px(value: Any?) = UniUtil.value2px(UniUtil.getFloat(value, 0f))

    private val animated get() = UniUtil.getBoolean(attr("scrollWithAnimation"), false)

    override fun setAttrProperty(key: String?, value: Any?): Boolean {
        val s = scroller ?: return false
        when (key ?: return false) {
            "scrollTop" -> s.scrollToOffset(px(value), animated, null)
            "scrollLeft" -> s.animateScrollTo(px(value), animated, null)
            "scrollIntoView" -> s.runWhenLaidOut({ _, _ -> scrollIntoView(value?.toString() ?: "") }, animated)
            "upperThreshold" -> s.setUpperLength(UniUtil.getFloat(value, 50f))
            "lowerThreshold" -> s.setLowwerLength(UniUtil.getFloat(value, 50f))
            "showScrollbar" -> s.scrollerView.run { isVerticalScrollBarEnabled = UniUtil.getBoolean(value, false); isHorizontalScrollBarEnabled = UniUtil.getBoolean(value, false) }
            "refresherTriggered" -> (hostView as? BounceSmartScrollerView)?.let { if (UniUtil.getBoolean(value, false)) it.autoRefresh() else it.finishRefresh() }
            "direction", "scrollX", "scrollY", "refresherEnabled", "refresherThreshold", "bounces", "scrollWithAnimation" -> {}
            else -> return super.setAttrProperty(key, value)
        }
        return true
    }

    /** Scrolls so that the descendant with this id starts at the top (or left) edge. */
    private fun scrollIntoView(id: String) {
        val s = scroller ?: return
        var v = element?.querySelector("#$id")?.getAndroidView() ?: return
        val content = s.scrollerView.getChildAt(0)
        var x = 0f; var y = 0f
        while (v !== content) {
            x += v.left; y += v.top
            v = v.parent as? View ?: return
        }
        if (s is UniHorizontalScrollerView) s.animateScrollTo(x, animated, null) else s.scrollToOffset(y, animated, null)
    }

    private fun send(type: String, view: View, x: Int, y: Int, dx: Int = 0, dy: Int = 0, direction: String? = null) {
        val s = scroller ?: return
        val d = density
        sendEvent(type, UniScrollEvent(type, UniScrollEventDetail(
            y / d, x / d, s.scrollHeight / d, s.scrollWidth / d, -dx / d, -dy / d, direction)))
    }

    override fun onScrolled(view: View, x: Int, y: Int, dx: Int, dy: Int) = send("scroll", view, x, y, dx, dy)

    override fun onReachTop(view: View, x: Int, y: Int, direction: String) = send("scrolltoupper", view, x, y, direction = direction)

    override fun onReachBottom(view: View, x: Int, y: Int, direction: String) = send("scrolltolower", view, x, y, direction = direction)

    override fun onFlingStopped(view: View, x: Int, y: Int) = send("scrollend", view, x, y)
}
