// Stand-in for the framework's list-axis report: the axis of the view's linear layout manager.
package io.dcloud.px

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager

object ScrollDirectionUtil {
    @JvmStatic
    fun isHorizontal(view: RecyclerView): Boolean = when (val lm = view.layoutManager) {
        is LinearLayoutManager -> lm.orientation == RecyclerView.HORIZONTAL
        is StaggeredGridLayoutManager -> lm.orientation == RecyclerView.HORIZONTAL
        else -> false
    }

    @JvmStatic
    fun isVertical(view: RecyclerView): Boolean = !isHorizontal(view)
}
