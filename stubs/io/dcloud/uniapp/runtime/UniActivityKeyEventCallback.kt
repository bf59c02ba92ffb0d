// Stand-in for the framework runtime's activity callback type: every method is a no-op by default.
package io.dcloud.uniapp.runtime

import android.view.KeyEvent

/**
 * Key-event hooks in Pre and post pairs, each with an empty default body.
 */
interface UniActivityKeyEventCallback {
    fun onPreKeyDown(p: UniActivityParams, keyCode: Int, event: KeyEvent?) {}
    fun onKeyDown(p: UniActivityParams, keyCode: Int, event: KeyEvent?) {}
    fun onPreKeyLongPress(p: UniActivityParams, keyCode: Int, event: KeyEvent?) {}
    fun onKeyLongPress(p: UniActivityParams, keyCode: Int, event: KeyEvent?) {}
    fun onPreKeyMultiple(p: UniActivityParams, keyCode: Int, repeatCount: Int, event: KeyEvent?) {}
    fun onKeyMultiple(p: UniActivityParams, keyCode: Int, repeatCount: Int, event: KeyEvent?) {}
    fun onPreKeyUp(p: UniActivityParams, keyCode: Int, event: KeyEvent?) {}
    fun onKeyUp(p: UniActivityParams, keyCode: Int, event: KeyEvent?) {}
}
