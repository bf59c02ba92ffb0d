// Stand-in for the framework's DOM events: UniEvent (bubbling and cancelling as the element tree
// dispatches them), the pointer event of a tap, a touch point and the fullscreen request options.
package io.dcloud.uniapp.runtime

open class UniEvent(var type: String) {
    open var bubbles: Boolean = false
    open var cancelable: Boolean = false
    var target: UniElement? = null
    var currentTarget: UniElement? = null
    var defaultPrevented = false
    /** Set by stopPropagation(): dispatch goes no further up the tree. */
    var propagationStopped = false

    open fun preventDefault() {
        if (cancelable) defaultPrevented = true
    }

    open fun stopPropagation() {
        propagationStopped = true
    }
}

/** A tap (`click`) or long press (`longpress`) at a point, in the view's pixels. */
open class UniPointerEvent(type: String, val clientX: Float = 0f, val clientY: Float = 0f) : UniEvent(type) {
    override var bubbles: Boolean = true
    override var cancelable: Boolean = true
    val x get() = clientX
    val y get() = clientY
}

open class UniTouch(val identifier: Int, val clientX: Float, val clientY: Float, val screenX: Float, val screenY: Float) {
    val pageX get() = clientX
    val pageY get() = clientY
}

open class RequestFullscreenOptions(var navigationUI: String? = null, var orientation: String? = null)
