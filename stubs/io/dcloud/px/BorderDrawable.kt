// Stand-in for the framework's border/background drawable: a plain colour fill with optional
// rounded corners, a border of its own width and colour on each side, and the clip shapes that
// overflow clipping reads.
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
    private val stroke = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.STROKE }
    /** Border widths (px) and colours of the top, right, bottom and left sides. */
    val borderWidths = FloatArray(4)
    val borderColors = IntArray(4)

    override fun draw(canvas: Canvas) {
        paint.color = color
        val r = RectF(bounds)
        canvas.drawRoundRect(r, radius, radius, paint)
        // a side's border: the outline stroked at its width, clipped to the triangle of that side and the centre
        val corners = listOf(r.left to r.top, r.right to r.top, r.right to r.bottom, r.left to r.bottom)
        for (i in 0..3) {
            val w = borderWidths[i]
            if (w <= 0f) continue
            val (x1, y1) = corners[i]
            val (x2, y2) = corners[(i + 1) % 4]
            canvas.save()
            canvas.clipPath(Path().apply { moveTo(x1, y1); lineTo(x2, y2); lineTo(r.centerX(), r.centerY()); close() })
            stroke.color = borderColors[i]
            stroke.strokeWidth = w
            canvas.drawRoundRect(RectF(r).apply { inset(w / 2, w / 2) }, radius, radius, stroke)
            canvas.restore()
        }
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
