// Stand-in for the framework's staggered grid that can place items from cached spans; plain here:
// the androidx staggered grid places them, GridItemSize carries an item's cached place.
package androidx.recyclerview.widget

open class CustomStaggeredGridLayoutManager(spanCount: Int, orientation: Int) : StaggeredGridLayoutManager(spanCount, orientation) {
    data class GridItemSize(val spanIndex: Int, val cachedStart: Int, val cachedEnd: Int, val offset: Int, val position: Int)
}
