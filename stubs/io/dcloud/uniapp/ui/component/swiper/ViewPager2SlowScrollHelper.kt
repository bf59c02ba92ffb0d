// Stand-in for the framework's timed pager scroll: starts the pager's own smooth move to the item (so
// the usual selected/scrolled/idle callbacks follow) and replaces its scroller with one that takes
// about `duration` ms per page. With `plain` (few pages) the pager's own timing is kept.
package io.dcloud.uniapp.ui.component.swiper

import android.util.DisplayMetrics
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2

class ViewPager2SlowScrollHelper(val viewPager: ViewPager2, private var duration: Int) {
    fun setDuration(ms: Int) {
        duration = ms
    }

    fun smoothScrollTo(item: Int, plain: Boolean = false) {
        viewPager.setCurrentItem(item, true)
        if (plain || duration <= 0) return
        val rv = viewPager.getChildAt(0) as? RecyclerView ?: return
        val page = if (viewPager.orientation == ViewPager2.ORIENTATION_HORIZONTAL) rv.width else rv.height
        val scroller = object : LinearSmoothScroller(viewPager.context) {
            override fun calculateSpeedPerPixel(displayMetrics: DisplayMetrics): Float = duration.toFloat() / page.coerceAtLeast(1)
            override fun calculateTimeForDeceleration(dx: Int): Int = calculateTimeForScrolling(dx)
        }
        scroller.targetPosition = item
        rv.layoutManager?.startSmoothScroll(scroller)
    }
}
