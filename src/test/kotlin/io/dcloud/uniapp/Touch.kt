package io.dcloud.uniapp

import android.graphics.PointF
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View

/**
 * A finger through the window that holds [view], as a user's: down at the first point, moved
 * through the others [stepMs] apart, [held] run, then lifted at the last point (no earlier than
 * the clock says then). Points are in pixels from the view's top-left corner on screen.
 */
fun touch(view: View, points: List<PointF>, stepMs: Long = 30, held: () -> Unit = {}) {
    val at = IntArray(2).also { view.getLocationOnScreen(it) }
    val t = SystemClock.uptimeMillis()
    fun send(action: Int, p: PointF, time: Long) = view.rootView.dispatchTouchEvent(MotionEvent.obtain(t, time, action, at[0] + p.x, at[1] + p.y, 0))
    send(MotionEvent.ACTION_DOWN, points.first(), t)
    for (i in 1 until points.size - 1) send(MotionEvent.ACTION_MOVE, points[i], t + i * stepMs)
    held()
    send(MotionEvent.ACTION_UP, points.last(), maxOf(SystemClock.uptimeMillis(), t + (points.size - 1) * stepMs))
}
