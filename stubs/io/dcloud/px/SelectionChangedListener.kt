// Stand-in for the native engine's text selection listener.
package io.dcloud.px

fun interface SelectionChangedListener {
    fun onSelectionChanged(selStart: Int, selEnd: Int)
}
