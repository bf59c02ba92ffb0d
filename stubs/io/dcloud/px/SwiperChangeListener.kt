// Stand-in for the framework's swiper page-change callback; source is "touch" or "autoplay".
package io.dcloud.px

fun interface SwiperChangeListener {
    fun onChange(index: Int, source: String)
}
