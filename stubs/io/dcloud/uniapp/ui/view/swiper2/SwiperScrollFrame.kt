// Stand-in for the framework's swiper page frame: the container of one page, which nested lists look
// for to share drags with the swiper.
package io.dcloud.uniapp.ui.view.swiper2

import android.content.Context
import android.widget.FrameLayout

class SwiperScrollFrame(context: Context) : FrameLayout(context)
