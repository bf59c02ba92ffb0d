// Stand-in for the framework's sticky-header manager of a list: on every scroll it finds the last
// sticky-header item that has passed the top, moves its view into a proxy on the host's sticky layer
// (its holder keeps the place) and pushes it up when the next header arrives; when the header
// scrolls back in, its view returns to its holder.
package io.dcloud.uniapp.ui.view.list.sticky

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import io.dcloud.px.StickyHeaderHost
import io.dcloud.uniapp.ui.view.list.RecyclerListAdapter
import io.dcloud.uniapp.ui.view.list.UniRecyclerView
import io.dcloud.uniapp.ui.view.list.UniRecyclerViewHolder

class StickyHeaderManager(val recyclerView: UniRecyclerView, val adapter: RecyclerListAdapter<*>, val host: StickyHeaderHost) :
    RecyclerView.OnScrollListener() {
    private var stuckPosition = -1
    private var proxy: ViewGroup? = null

    fun refresh() = onScrolled(recyclerView, 0, 0)

    private fun holderAt(p: Int) = recyclerView.findViewHolderForAdapterPosition(p) as? UniRecyclerViewHolder

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        val lm = recyclerView.layoutManager as? LinearLayoutManager ?: return
        val first = lm.findFirstVisibleItemPosition()
        val items = adapter.items
        val headers = items.indices.filter { items[it].tagName == "sticky-header" }
        val target = if (first < 0) -1 else headers.lastOrNull { p ->
            p < first || (p == first && (holderAt(p)?.itemView?.top ?: 0) < 0)
        } ?: -1
        if (target != stuckPosition) {
            unstick()
            if (target >= 0) stick(target)
        }
        val view = proxy ?: return
        val next = headers.firstOrNull { it > target }?.let { holderAt(it)?.itemView }
        view.translationY = if (next != null && next.top < view.height) (next.top - view.height).toFloat() else 0f
    }

    private fun stick(p: Int) {
        val element = adapter.items[p]
        val view = element.getAndroidView() ?: return
        val h = view.height
        holderAt(p)?.frame?.minimumHeight = h
        adapter.stuckElement = element
        stuckPosition = p
        val stuck = recyclerView.createStickyProxy(recyclerView.context, view) ?: return
        proxy = stuck
        host.addStickyHeader(stuck, p, recyclerView.width, h, 0, 0)
    }

    private fun unstick() {
        val p = stuckPosition
        stuckPosition = -1
        adapter.stuckElement = null
        proxy?.let { (it.parent as? ViewGroup)?.removeView(it) }
        proxy = null
        if (p >= 0 && p < adapter.items.size) {
            val element = adapter.items[p]
            holderAt(p)?.let { it.frame.minimumHeight = 0; it.bind(element) }
                ?: element.getAndroidView()?.let { v -> (v.parent as? ViewGroup)?.removeView(v) }
        }
    }
}
