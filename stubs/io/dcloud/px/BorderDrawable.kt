// Stand-in for the framework's border/background drawable: a plain colour fill with optional
// rounded corners, and the clip shapes that overflow clipping reads.
package io.dcloud.px

import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Outline
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PixelFormat
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.view.View
import android.view.ViewOutlineProvider

open class BorderDrawable(var color: Int = 0, var radius: Float = 0f) : Drawable() {
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)

    override fun draw(canvas: Canvas) {
        paint.color = color
        canvas.drawRoundRect(RectF(bounds), radius, radius, paint)
    }

    override fun setAlpha(alpha: Int) { paint.alpha = alpha }
    override fun setColorFilter(colorFilter: ColorFilter?) { paint.colorFilter = colorFilter }
    @Deprecated("Deprecated in Java")
    override fun getOpacity(): Int = PixelFormat.TRANSLUCENT

    fun hasRoundedCorners() = radius > 0f
    fun hasBorderClip() = false
    fun isOutlineClipSupported() = true

    fun getClipOutlineProvider(): ViewOutlineProvider = object : ViewOutlineProvider() {
        override fun getOutline(view: View, outline: Outline) = outline.setRoundRect(0, 0, view.width, view.height, radius)
    }

    fun buildClipPath(rect: RectF, path: Path) {
        path.addRoundRect(rect, radius, radius, Path.Direction.CW)
    }
}
