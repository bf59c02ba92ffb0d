// Stand-in for the framework's swiper transition callbacks: offset while moving, page and source at the end.
package io.dcloud.px

interface SwiperTransitionListener {
    fun onTransition(dx: Float, dy: Float)
    fun onTransitionEnd(page: Int, source: String)
}
