// Stand-in for the framework runtime's activity callback type: every method is a no-op by default.
package io.dcloud.uniapp.runtime

import android.view.ActionMode
import android.view.KeyEvent
import android.view.KeyboardShortcutGroup
import android.view.Menu
import android.view.WindowManager

/**
 * Window hooks in Pre and post pairs, all with empty default bodies; onWindowStartingActionMode
 * has two overloads, with and without the action-mode type, and each overload has its own Pre
 * hook.
 */
interface UniActivityWindowCallback {
    fun dispatchPreKeyEvent(p: UniActivityParams, event: KeyEvent?) {}
    fun dispatchKeyEvent(p: UniActivityParams, event: KeyEvent?) {}
    fun onPreActionModeFinished(p: UniActivityParams, mode: ActionMode?) {}
    fun onActionModeFinished(p: UniActivityParams, mode: ActionMode?) {}
    fun onPreActionModeStarted(p: UniActivityParams, mode: ActionMode?) {}
    fun onActionModeStarted(p: UniActivityParams, mode: ActionMode?) {}
    fun onPreAttachedToWindow(p: UniActivityParams) {}
    fun onAttachedToWindow(p: UniActivityParams) {}
    fun onPreContentChanged(p: UniActivityParams) {}
    fun onContentChanged(p: UniActivityParams) {}
    fun onPreDetachedFromWindow(p: UniActivityParams) {}
    fun onDetachedFromWindow(p: UniActivityParams) {}
    fun onPrePanelClosed(p: UniActivityParams, featureId: Int, menu: Menu) {}
    fun onPanelClosed(p: UniActivityParams, featureId: Int, menu: Menu) {}
    fun onPrePointerCaptureChanged(p: UniActivityParams, hasCapture: Boolean) {}
    fun onPointerCaptureChanged(p: UniActivityParams, hasCapture: Boolean) {}
    fun onPreProvideKeyboardShortcuts(p: UniActivityParams, data: MutableList<KeyboardShortcutGroup>?, menu: Menu?, deviceId: Int) {}
    fun onProvideKeyboardShortcuts(p: UniActivityParams, data: MutableList<KeyboardShortcutGroup>?, menu: Menu?, deviceId: Int) {}
    fun onPreSearchRequested(p: UniActivityParams) {}
    fun onSearchRequested(p: UniActivityParams) {}
    fun onPreWindowAttributesChanged(p: UniActivityParams, params: WindowManager.LayoutParams) {}
    fun onWindowAttributesChanged(p: UniActivityParams, params: WindowManager.LayoutParams) {}
    fun onPreWindowFocusChanged(p: UniActivityParams, hasFocus: Boolean) {}
    fun onWindowFocusChanged(p: UniActivityParams, hasFocus: Boolean) {}
    fun onPreWindowStartingActionMode(p: UniActivityParams, callback: ActionMode.Callback?) {}
    fun onWindowStartingActionMode(p: UniActivityParams, callback: ActionMode.Callback?) {}
    fun onPreWindowStartingActionMode(p: UniActivityParams, callback: ActionMode.Callback?, type: Int) {}
    fun onWindowStartingActionMode(p: UniActivityParams, callback: ActionMode.Callback?, type: Int) {}
}
