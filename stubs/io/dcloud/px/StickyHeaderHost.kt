// Stand-in for the framework's sticky-header host: the layer a list's sticky headers are placed on.
package io.dcloud.px

import android.view.View
import android.view.ViewTreeObserver

interface StickyHeaderHost {
    fun addStickyHeader(headerView: View?, stickyPosition: Int, width: Int, height: Int, x: Int, y: Int)
    fun addGlobalLayoutListener(listener: ViewTreeObserver.OnGlobalLayoutListener)
    fun removeGlobalLayoutListener(listener: ViewTreeObserver.OnGlobalLayoutListener)
}
