// Stand-in for the framework's recycler addition: told of an item holder the pool gives up.
package androidx.recyclerview.widget

interface IViewAboundListener {
    fun onViewAbound(viewHolder: ICustomItemViewHolder)
}

/** An item holder that carries the node (element) it shows. */
interface ICustomItemViewHolder {
    val node: io.dcloud.uniapp.ui.view.list.ListItemNode?
}
