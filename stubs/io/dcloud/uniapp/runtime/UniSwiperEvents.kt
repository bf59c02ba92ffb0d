// Stand-in for the framework's swiper events (lists use UniScrollEvent and UniRefresherEvent).
package io.dcloud.uniapp.runtime

/** `change` and `animationfinish` of a swiper: the page and what moved it ("touch" or "autoplay"). */
open class UniSwiperChangeEvent(type: String, val current: Int, val source: String) : UniEvent(type)

/** `transition` of a swiper: the offset from the page the move started on. */
open class UniSwiperTransitionEvent(type: String, val dx: Float, val dy: Float) : UniEvent(type)
