// Stand-in for the framework's waterflow spacing: the padding (top, right, bottom, left) around the
// grid, crossAxisGap between columns (every column equally wide) and mainAxisGap between rows.
package io.dcloud.uniapp.ui.view.waterflow

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager

class SpacesItemDecoration(
    private var mainAxisGap: Float, private var crossAxisGap: Float, private var crossAxisCount: Int, private var padding: FloatArray
) : RecyclerView.ItemDecoration() {
    fun update(mainAxisGap: Float, crossAxisGap: Float, crossAxisCount: Int, padding: FloatArray) {
        this.mainAxisGap = mainAxisGap
        this.crossAxisGap = crossAxisGap
        this.crossAxisCount = crossAxisCount
        this.padding = padding
    }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        if (position < 0) return
        val span = when (val lp = view.layoutParams) {
            is StaggeredGridLayoutManager.LayoutParams -> lp.spanIndex
            is GridLayoutManager.LayoutParams -> lp.spanIndex
            else -> 0
        }.coerceAtLeast(0)
        val n = crossAxisCount.coerceAtLeast(1)
        val (top, right, bottom, left) = padding.toList() + List(4) { 0f }
        // Each item takes an equal share of the outer padding and the gaps, so columns stay equally wide.
        val share = (left + right + (n - 1) * crossAxisGap) / n
        val l = left + span * (crossAxisGap - share)
        outRect.left = l.toInt()
        outRect.right = (share - l).toInt()
        val count = state.itemCount
        outRect.top = (if (position < n) top else mainAxisGap).toInt()
        outRect.bottom = if (position >= count - n) bottom.toInt() else 0
    }
}
