// Stand-in for the framework's page render container: a page's root frame that also holds the
// fixed-position views; a screenshot of its content draws the content and then those views.
package io.dcloud.uniapp.appframe.ui

import android.content.Context
import android.graphics.Canvas
import android.view.View
import android.widget.FrameLayout
import io.dcloud.uniapp.util.ViewUtils

open class RenderContainer(context: Context) : FrameLayout(context) {
    /** [content] is [v] or the part of it to capture; the other children are the fixed views. */
    fun drawFixedView(canvas: Canvas, v: View, content: View, offsetX: Int, offsetY: Int) {
        canvas.save()
        canvas.translate(-offsetX.toFloat(), -offsetY.toFloat())
        ViewUtils.captureView(content, canvas)
        for (i in 0 until childCount) {
            val fixed = getChildAt(i)
            if (fixed === v || fixed.visibility != VISIBLE) continue
            canvas.save()
            canvas.translate(fixed.x, fixed.y)
            fixed.draw(canvas)
            canvas.restore()
        }
        canvas.restore()
    }
}
