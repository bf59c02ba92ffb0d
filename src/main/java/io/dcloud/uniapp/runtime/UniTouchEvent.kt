/*
 * Touch event that bubbles and can be cancelled by default and carries the active and the changed
 * touch points; preventDefault is passed on to the gesture dispatcher when one was given and
 * otherwise does nothing.
 */
package io.dcloud.uniapp.runtime

import io.dcloud.uniapp.ui.gesture.GestureDispatcher
import io.dcloud.uts.UTSArray

class UniTouchEvent(
    private val gesture: GestureDispatcher?,
    type: String,
    val touches: UTSArray<UniTouch>,
    val changedTouches: UTSArray<UniTouch>,
) : UniEvent(type) {
    override var bubbles: Boolean = true
    override var cancelable: Boolean = true

    constructor(
        type: String,
        touches: UTSArray<UniTouch>,
        changedTouches: UTSArray<UniTouch>,
    ) : this(null, type, touches, changedTouches)

    override fun preventDefault() {
        this.gesture?.preventDefault()
    }
}
