// Stand-in for the framework's list item holder: a frame that shows the view of one item element.
package io.dcloud.uniapp.ui.view.list

import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.recyclerview.widget.ICustomItemViewHolder
import androidx.recyclerview.widget.RecyclerView
import io.dcloud.uniapp.runtime.UniElementImpl

open class UniRecyclerViewHolder(val frame: FrameLayout) : RecyclerView.ViewHolder(frame), ICustomItemViewHolder {
    override var node: ListItemNode? = null

    /** Moves the element's view (made on first use) into this holder's frame. */
    fun bind(element: UniElementImpl, itemNode: ListItemNode = ListItemNode(element)) {
        node = itemNode
        val view = element.getAndroidView()
        if (view?.parent === frame) return
        frame.removeAllViews()
        (view?.parent as? ViewGroup)?.removeView(view)
        // The first time, the element sizes its view from its style.
        if (view?.layoutParams == null) element.attachTo(frame) else frame.addView(view)
    }

    companion object {
        fun create(parent: ViewGroup, vertical: Boolean): UniRecyclerViewHolder {
            val wrap = ViewGroup.LayoutParams.WRAP_CONTENT
            val match = ViewGroup.LayoutParams.MATCH_PARENT
            val frame = FrameLayout(parent.context)
            frame.layoutParams = RecyclerView.LayoutParams(if (vertical) match else wrap, if (vertical) wrap else match)
            return UniRecyclerViewHolder(frame)
        }
    }
}
