// Stand-in for the framework's swiper indicator: one dot per page in a row (or a column when
// vertical), centred; the current page's dot in fillColor, the others in pageColor.
package io.dcloud.uniapp.ui.view.swiper2

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.view.View
import androidx.viewpager2.widget.ViewPager2

class SwiperCircleIndicator(context: Context) : View(context) {
    var pageColor: Int = 0x55000000
        set(value) { field = value; invalidate() }
    var fillColor: Int = 0xFF000000.toInt()
        set(value) { field = value; invalidate() }
    private var radius = 4f
    private var vertical = false
    private var pager: ViewPager2? = null
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val callback = object : ViewPager2.OnPageChangeCallback() {
        override fun onPageSelected(position: Int) = invalidate()
    }

    private val adapter get() = pager?.adapter as? MainPagerAdapter

    /** The page whose dot is filled. */
    val current: Int get() = adapter?.currentIndex() ?: 0

    fun setViewPager(viewPager: ViewPager2) {
        pager?.unregisterOnPageChangeCallback(callback)
        pager = viewPager
        viewPager.registerOnPageChangeCallback(callback)
        invalidate()
    }

    fun setRadius(r: Float) {
        radius = r
        invalidate()
    }

    fun setVertical(v: Boolean) {
        vertical = v
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        val n = adapter?.realCount() ?: return
        val step = radius * 3
        val start = ((if (vertical) height else width) - step * (n - 1)) / 2f
        for (i in 0 until n) {
            paint.color = if (i == current) fillColor else pageColor
            val along = start + i * step
            if (vertical) canvas.drawCircle(width / 2f, along, radius, paint) else canvas.drawCircle(along, height / 2f, radius, paint)
        }
    }
}
