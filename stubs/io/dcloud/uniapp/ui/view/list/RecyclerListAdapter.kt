// Stand-in for the framework's list adapter: the list component's item elements (its children, with
// the children of each sticky-section in their place) as RecyclerView items.
package io.dcloud.uniapp.ui.view.list

import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.recyclerview.widget.RecyclerView
import io.dcloud.uniapp.runtime.UniElementImpl
import io.dcloud.uniapp.ui.component.BasicContainerComponent
import io.dcloud.uniapp.ui.component.BasicRecyclerViewComponent

class RecyclerListAdapter<C : BasicContainerComponent>(val recyclerView: UniRecyclerView, val component: C) :
    RecyclerView.Adapter<UniRecyclerViewHolder>() {
    /** The header element now shown stuck; its holder keeps its place empty, at the header's height. */
    var stuckElement: UniElementImpl? = null

    val items: List<UniElementImpl> get() = (component as? BasicRecyclerViewComponent)?.itemElements ?: emptyList()

    fun getTotalCount(): Int = items.size

    override fun getItemCount(): Int = getTotalCount()

    override fun getItemViewType(position: Int): Int = if (items[position].tagName == "sticky-header") 1 else 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        UniRecyclerViewHolder.create(parent, recyclerView.getOrientation() == RecyclerView.VERTICAL)

    override fun onBindViewHolder(holder: UniRecyclerViewHolder, position: Int) {
        val element = items[position]
        if (element === stuckElement) {
            holder.node = ListItemNode(element)
            holder.frame.removeAllViews()
            holder.frame.minimumHeight = element.getAndroidView()?.height ?: 0
            return
        }
        holder.frame.minimumHeight = 0
        holder.bind(element)
    }

    /** The view of item i, sized from its style, measured now when it has not been laid out. */
    private fun itemView(i: Int): View? {
        val e = items.getOrNull(i) ?: return null
        var view = e.getAndroidView()
        if (view?.layoutParams == null) {
            val tmp = FrameLayout(recyclerView.context)
            (view?.parent as? ViewGroup)?.removeView(view)
            e.attachTo(tmp)
            view = e.getAndroidView() ?: return null
            tmp.removeView(view)
        }
        if (view.width == 0 && view.height == 0) {
            val vertical = recyclerView.getOrientation() == RecyclerView.VERTICAL
            fun spec(size: Int, fill: Int) = View.MeasureSpec.makeMeasureSpec(if (size >= 0) size else fill,
                if (size >= 0 || fill > 0) View.MeasureSpec.EXACTLY else View.MeasureSpec.UNSPECIFIED)
            val lp = view.layoutParams
            view.measure(spec(lp.width, if (vertical) recyclerView.width else 0), spec(lp.height, if (vertical) 0 else recyclerView.height))
        }
        return view
    }

    fun getItemHeight(i: Int): Int = itemView(i)?.let { if (it.height > 0) it.height else it.measuredHeight } ?: 0

    fun getItemWidth(i: Int): Int = itemView(i)?.let { if (it.width > 0) it.width else it.measuredWidth } ?: 0

    fun onNodeAbound(node: ListItemNode) = node.release()
}
