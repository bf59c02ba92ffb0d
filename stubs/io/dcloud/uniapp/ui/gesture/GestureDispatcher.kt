// Stand-in for the framework's gesture layer: a view hands its touches to the dispatcher of its
// element, which dispatches each as a UniTouchEvent (`touchstart`, `touchmove`, `touchend`,
// `touchcancel`) and recognises a tap (`click`) and a long press (`longpress`), dispatched as
// UniPointerEvents. Two quick taps are two clicks (no double tap). A touch's events all start
// from the element under the finger at touch down (in a text view, the innermost nested text
// element covering the touched character); a view that did not get the touch down emits none.
// An element's `hover-class` is added while a finger is down on it, after its `hover-start-time`,
// and taken away its `hover-stay-time` after the finger is lifted.
package io.dcloud.uniapp.ui.gesture

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import io.dcloud.uniapp.runtime.UniElement
import io.dcloud.uniapp.runtime.UniElementImpl
import io.dcloud.uniapp.runtime.UniPointerEvent
import io.dcloud.uniapp.runtime.UniTouch
import io.dcloud.uniapp.runtime.UniTouchEvent
import io.dcloud.uts.UTSArray

open class GestureDispatcher(val element: UniElement, context: Context) {
    /** Set by a touch event's preventDefault(). */
    var defaultPrevented = false
    /** Where the touch now under way started; null between touches. */
    private var target: UniElement? = null

    private val detector = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
        override fun onDown(e: MotionEvent): Boolean {
            defaultPrevented = false
            return true
        }

        override fun onSingleTapUp(e: MotionEvent): Boolean {
            target?.dispatchEvent(UniPointerEvent("click", e.x, e.y))
            return true
        }

        override fun onLongPress(e: MotionEvent) {
            target?.dispatchEvent(UniPointerEvent("longpress", e.x, e.y))
        }
    }).apply { setOnDoubleTapListener(null) }

    /** True when the gesture layer takes the event from the normal dispatch (never here). */
    open fun dispatchPointerEvent(ev: MotionEvent): Boolean = false

    /** Adds or takes away the hover class, once its time has come. */
    private var hoverStep: Runnable? = null

    open fun dispatchHoverClass(ev: MotionEvent) {
        val el = element as? UniElementImpl ?: return
        fun attr(name: String) = el.getAttribute(name)?.toString()
        val hover = attr("hoverClass")?.takeIf { it != "none" }?.split(' ')?.filter { it.isNotEmpty() } ?: return
        val down = when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> true
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> false
            else -> return
        }
        hoverStep?.let { main.removeCallbacks(it) }
        val delay = attr(if (down) "hoverStartTime" else "hoverStayTime")?.toDoubleOrNull()?.toLong() ?: 0L
        hoverStep = Runnable { el.setClass((el.classList - hover + if (down) hover else emptyList()).joinToString(" ")) }
            .also { main.postDelayed(it, delay) }
    }

    open fun onTouchEvent(view: View, ev: MotionEvent): Boolean {
        if (ev.actionMasked == MotionEvent.ACTION_DOWN) target = textTarget(view, ev) ?: element
        target?.let { dispatchTouch(it, view, ev) }
        val handled = detector.onTouchEvent(ev)
        if (ev.actionMasked == MotionEvent.ACTION_UP || ev.actionMasked == MotionEvent.ACTION_CANCEL) target = null
        return handled
    }

    /** The innermost nested text element that covers the character under the finger. */
    private fun textTarget(view: View, ev: MotionEvent): UniElement? {
        var node = element as? UniElementImpl ?: return null
        val layout = (view as? TextView)?.layout ?: return null
        var at = view.getOffsetForPosition(ev.x, ev.y)
        // the nearest character boundary may lie right of the touched character
        if (at > 0 && layout.getPrimaryHorizontal(at) + view.totalPaddingLeft - view.scrollX > ev.x) at--
        var offset = at - node.textContent.length
        descend@ while (offset >= 0) {
            for (child in node.childNodes) {
                val length = child.innerText().length
                if (offset < length) {
                    node = child
                    offset -= child.textContent.length
                    continue@descend
                }
                offset -= length
            }
            break
        }
        return node
    }

    /** Touch points in pixels: client from the window's top-left corner, screen from the screen's. */
    private fun dispatchTouch(target: UniElement, view: View, ev: MotionEvent) {
        val type = when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN, MotionEvent.ACTION_POINTER_DOWN -> "touchstart"
            MotionEvent.ACTION_MOVE -> "touchmove"
            MotionEvent.ACTION_UP, MotionEvent.ACTION_POINTER_UP -> "touchend"
            MotionEvent.ACTION_CANCEL -> "touchcancel"
            else -> return
        }
        val window = IntArray(2).also { view.rootView.getLocationOnScreen(it) }
        fun touch(i: Int) = UniTouch(ev.getPointerId(i), ev.getRawX(i) - window[0], ev.getRawY(i) - window[1], ev.getRawX(i), ev.getRawY(i))
        val all = (0 until ev.pointerCount).map { touch(it) }
        val changed = if (type == "touchmove" || type == "touchcancel") all else listOf(all[ev.actionIndex])
        val touches = when (type) {
            "touchend" -> all - changed
            "touchcancel" -> emptyList()
            else -> all
        }
        target.dispatchEvent(UniTouchEvent(this, type, UTSArray(touches), UTSArray(changed)))
    }

    open fun preventDefault() {
        defaultPrevented = true
    }

    companion object {
        private val main = Handler(Looper.getMainLooper())
    }
}

/** Views whose touches go through a GestureDispatcher. */
interface GestureObservable {
    val gestureDispatcher: GestureDispatcher?
    fun registerGesture(gesture: GestureDispatcher?)
}
