// Stand-in for the framework's sticky-header view contract: a header view told that it is stuck and where.
package io.dcloud.px

interface StickyHeader {
    fun setAttachSticky(attach: Boolean)
    fun setStickyTranslationY(y: Float)
    fun setStickyTranslationX(x: Float)
}
