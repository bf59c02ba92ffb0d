// Stand-in for the framework's element interfaces: the DOM-like node the renderer creates for
// each tag (attributes, style, listeners, bubbling events) and the view element's fullscreen call.
package io.dcloud.uniapp.runtime

import android.view.View

interface UniElement {
    val tagName: String
    var id: String
    val parentNode: UniElement?
    val children: List<UniElement>
    fun getAttribute(key: String): Any?
    fun setAttribute(key: String, value: Any?)
    fun <T : UniEvent> addEventListener(type: String, callback: (T) -> Unit): (T) -> Unit
    fun <T : UniEvent> removeEventListener(type: String, callback: (T) -> Unit)
    /** Runs the listeners of the target, then of its ancestors while the event bubbles. */
    fun dispatchEvent(event: UniEvent): Boolean
    /** `#id`, `.class` or a tag name, searched depth first below this element. */
    fun querySelector(selector: String): UniElement?
    fun getAndroidView(): View?
}

interface UniViewElement : UniElement {
    fun requestFullscreen(option: RequestFullscreenOptions?)
}
