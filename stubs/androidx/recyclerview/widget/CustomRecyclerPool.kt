// Stand-in for the framework's recycled-view pool: keeps up to maxSize holders of each type and hands
// those it gives up to the abound listener, so their nodes can be taken back.
package androidx.recyclerview.widget

class CustomRecyclerPool(val recyclerView: RecyclerView, val extension: CustomRecyclerExtension, private val maxSize: Int) :
    RecyclerView.RecycledViewPool() {
    private var listener: IViewAboundListener? = null

    fun setViewAboundListener(l: IViewAboundListener) {
        listener = l
    }

    override fun putRecycledView(scrap: RecyclerView.ViewHolder) {
        if (getRecycledViewCount(scrap.itemViewType) >= maxSize) {
            (scrap as? ICustomItemViewHolder)?.let { listener?.onViewAbound(it) }
            return
        }
        setMaxRecycledViews(scrap.itemViewType, maxSize)
        super.putRecycledView(scrap)
    }
}
