// Stand-in for the framework's drawing-order helper of view groups: children ordered by their
// element's zIndex style (equal ones in insertion order).
package io.dcloud.uniapp.util

import android.view.View
import android.view.ViewGroup
import io.dcloud.uniapp.runtime.UniElementImpl

interface IViewGroupDrawingOrder {
    val drawingOrderManager: ViewGroupDrawingOrderManager
    fun enableChildrenDrawingOrder(enable: Int)
}

class ViewGroupDrawingOrderManager(private val group: ViewGroup, private val owner: IViewGroupDrawingOrder) {
    private val added = mutableListOf<View>()
    /** Children from bottom to top. */
    var drawingOrderList: List<View> = emptyList()
        private set
    /** Child -> its place in drawingOrderList. */
    var mDrawingOrderMap: Map<View, Int> = emptyMap()
        private set

    private fun zIndex(v: View) = (UniElementImpl.of(v)?.style?.get("zIndex") as? Number)?.toInt() ?: 0

    private fun sort() {
        drawingOrderList = added.sortedBy { zIndex(it) }
        mDrawingOrderMap = drawingOrderList.withIndex().associate { it.value to it.index }
    }

    fun onViewAdded(view: View?) {
        view?.let { added.add(it); sort() }
    }

    fun onViewRemoved(view: View?) {
        added.remove(view); sort()
    }

    /** The index in the group of the child drawn at position i. */
    fun getChildDrawingOrder(i: Int): Int = drawingOrderList.getOrNull(i)?.let { group.indexOfChild(it) }?.takeIf { it >= 0 } ?: i
}
