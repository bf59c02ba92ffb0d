// Stand-in for the framework's key/D-pad focus helper of lists. The list never creates it (its switch
// is always off); a null answer means "use the default".
package io.dcloud.px

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

class ListFocusHelper(val list: RecyclerView) {
    fun onKeyDown(keyCode: Int) {}
    fun focusSearch(focused: View, direction: Int): View? = null
    fun requestChildFocus(child: View, focused: View) {}
    fun requestChildRectangleOnScreen(child: View, rect: Rect, immediate: Boolean): Boolean? = null
    fun getChildDrawingOrder(childCount: Int, i: Int): Int? = null
    fun onDataChanged() {}
}
