// Stand-in for the framework's fork of androidx NestedScrollView that the vertical scroller
// extends: androidx's view, with the fling routed through an overridable onFling and a settle
// that stops a running fling before a programmatic scroll.
package io.dcloud.uniapp.ui.view.scroller

import android.content.Context

open class NestedScrollView(context: Context) : androidx.core.widget.NestedScrollView(context) {
    final override fun fling(velocityY: Int) = onFling(velocityY)

    open fun onFling(velocityY: Int) = super.fling(velocityY)

    /** Stops a fling in progress (androidx aborts its scroller on a zero scroll). */
    open fun settleScrollIfIdle() = smoothScrollBy(0, 0)
}
