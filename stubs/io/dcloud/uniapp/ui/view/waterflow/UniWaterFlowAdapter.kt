// Stand-in for the framework's waterflow adapter: the waterflow's item elements as RecyclerView
// items, each with a node that keeps its cached masonry place.
package io.dcloud.uniapp.ui.view.waterflow

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import io.dcloud.uniapp.runtime.UniElementImpl
import io.dcloud.uniapp.ui.component.waterflow.WaterFlowComponent
import io.dcloud.uniapp.ui.view.list.ListItemNode
import io.dcloud.uniapp.ui.view.list.UniRecyclerViewHolder
import java.util.WeakHashMap

class UniWaterFlowAdapter(val component: WaterFlowComponent, private var type: String) : RecyclerView.Adapter<UniRecyclerViewHolder>() {
    private val nodes = WeakHashMap<UniElementImpl, ListItemNode>()

    private val items: List<UniElementImpl> get() = component.itemElements

    fun updateType(type: String) {
        this.type = type
    }

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = UniRecyclerViewHolder.create(parent, true)

    override fun onBindViewHolder(holder: UniRecyclerViewHolder, position: Int) {
        val node = getChildNodeByAdapterPosition(position) ?: return
        node.position = position
        holder.bind(node.element, node)
        (holder.frame.layoutParams as? StaggeredGridLayoutManager.LayoutParams)?.let { node.spanIndex = it.spanIndex }
    }

    override fun onViewAttachedToWindow(holder: UniRecyclerViewHolder) {
        val node = holder.node ?: return
        val lp = holder.frame.layoutParams as? StaggeredGridLayoutManager.LayoutParams ?: return
        node.spanIndex = lp.spanIndex
        node.cachedStart = holder.frame.top
        node.cachedEnd = holder.frame.bottom
    }

    fun getChildNodeByAdapterPosition(position: Int): ListItemNode? =
        items.getOrNull(position)?.let { e -> nodes.getOrPut(e) { ListItemNode(e) } }

    fun recycleNode(node: ListItemNode) = node.release()
}
