// Stand-in for the native engine's keyboard manager: it tracks the focused text field, shows the
// soft keyboard when a field gains focus (applying the field's input mode to the window) and hides
// it when the focused field loses focus.
package io.dcloud.px

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import io.dcloud.uniapp.ui.view.input.UniEditText

class KeyboardManager private constructor() {
    private var focused: View? = null

    fun focusedView(): View? = focused

    fun updateFocusedView(view: View?, cursorSpacing: Float) {
        focused = view
    }

    fun onFocusChanged(view: UniEditText, focused: Boolean, inputMode: String, cursorSpacing: Float) {
        val imm = view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        if (focused) {
            updateFocusedView(view, cursorSpacing)
            (view.context as? Activity)?.window?.setSoftInputMode(
                if (inputMode == "adjustPan") WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN else WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
        } else if (this.focused === view) {
            updateFocusedView(null, 0f)
            if (!view.holdKeyboard) imm.hideSoftInputFromWindow(view.windowToken, 0)
        }
    }

    companion object {
        private val manager = KeyboardManager()
        fun instance(): KeyboardManager = manager
        fun defaultInputMode(): String = "adjustResize"
    }
}
