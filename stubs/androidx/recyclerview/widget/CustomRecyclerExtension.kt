// Stand-in for the framework's per-page, per-component view cache of a list. Items are bound from
// their elements each time, so it serves nothing and RecyclerView's own cache and pool are used.
package androidx.recyclerview.widget

import android.view.View

class CustomRecyclerExtension(val componentId: String, val pageId: String) : RecyclerView.ViewCacheExtension() {
    override fun getViewForPositionAndType(recycler: RecyclerView.Recycler, position: Int, type: Int): View? = null
}
