// Stand-in for the framework's gesture layer: a view hands its touches to the dispatcher of its
// element, which recognises a tap (`click`) and a long press (`longpress`) and dispatches them
// from the element as UniPointerEvents.
package io.dcloud.uniapp.ui.gesture

import android.content.Context
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import io.dcloud.uniapp.runtime.UniElement
import io.dcloud.uniapp.runtime.UniPointerEvent

open class GestureDispatcher(val element: UniElement, context: Context) {
    /** Set by a touch event's preventDefault(). */
    var defaultPrevented = false

    private val detector = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
        override fun onDown(e: MotionEvent): Boolean {
            defaultPrevented = false
            return true
        }

        override fun onSingleTapUp(e: MotionEvent): Boolean {
            element.dispatchEvent(UniPointerEvent("click", e.x, e.y))
            return true
        }

        override fun onLongPress(e: MotionEvent) {
            element.dispatchEvent(UniPointerEvent("longpress", e.x, e.y))
        }
    })

    /** True when the gesture layer takes the event from the normal dispatch (never here). */
    open fun dispatchPointerEvent(ev: MotionEvent): Boolean = false

    open fun dispatchHoverClass(ev: MotionEvent) {}

    open fun onTouchEvent(view: View, ev: MotionEvent): Boolean = detector.onTouchEvent(ev)

    open fun preventDefault() {
        defaultPrevented = true
    }
}

/** Views whose touches go through a GestureDispatcher. */
interface GestureObservable {
    val gestureDispatcher: GestureDispatcher?
    fun registerGesture(gesture: GestureDispatcher?)
}
