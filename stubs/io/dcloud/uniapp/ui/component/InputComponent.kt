// Stand-in for the framework's input and textarea components on UniEditText: attributes
// (value/modelValue, placeholder, maxlength, password, type, disabled, focus, cursor,
// selection-start/-end, cursor-spacing, confirm-type, hold-keyboard) and the events `input`,
// `focus`, `blur` and `confirm` with the value (and the cursor for `input`).
package io.dcloud.uniapp.ui.component

import android.content.Context
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.TextWatcher
import android.text.method.PasswordTransformationMethod
import android.view.Gravity
import android.view.KeyEvent
import android.view.inputmethod.EditorInfo
import io.dcloud.uniapp.appframe.PageProxy
import io.dcloud.uniapp.runtime.UniEvent
import io.dcloud.uniapp.ui.view.input.UniEditText
import io.dcloud.uniapp.util.UniUtil
import io.dcloud.uts.UTSObject

open class UniInputEventDetail(var value: String, var cursor: Number = 0, var height: Number = 0) : UTSObject()

open class UniInputEvent(type: String, val detail: UniInputEventDetail) : UniEvent(type)

open class InputComponent(proxy: PageProxy, componentData: IComponentData) : BasicComponent<UniEditText>(proxy, componentData) {
    /** The value last set or reported: re-setting the same text (a transformation change does) is no input. */
    private var value = ""
    private var selStart = -1
    private var selEnd = -1
    private val multiLine get() = element?.tagName == "textarea"

    override fun initComponentView(context: Context): UniEditText = UniEditText(context).apply {
        if (multiLine) {
            inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_MULTI_LINE
            gravity = Gravity.TOP or Gravity.START
        } else {
            setSingleLine(true)
        }
        addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                if (s.toString() != value) send("input", UniInputEventDetail(s.toString().also { value = it }, selectionEnd))
            }
        })
        setOnFocusChangeListener { _, has -> send(if (has) "focus" else "blur", UniInputEventDetail(text.toString())) }
        // A hardware Enter comes as IME_NULL on its key down and up: the down confirms, both are taken.
        setOnEditorActionListener { _, action, event ->
            val key = action == EditorInfo.IME_NULL
            (!multiLine).also { if (it && (!key || event?.action == KeyEvent.ACTION_DOWN)) send("confirm", UniInputEventDetail(text.toString())) }
        }
    }

    private fun send(type: String, detail: UniInputEventDetail) = sendEvent(type, UniInputEvent(type, detail))

    override fun setAttrProperty(key: String?, value: Any?): Boolean {
        val v = hostView ?: return false
        when (key ?: return false) {
            "value", "modelValue" -> {
                val s = value?.toString() ?: ""
                if (s != v.text.toString()) {
                    this.value = s
                    v.setText(s)
                    if (selStart in 0..selEnd) v.setSelection(minOf(selStart, s.length), minOf(selEnd, s.length)) else v.setSelection(s.length)
                }
            }
            "placeholder" -> v.hint = value?.toString()
            "maxlength" -> UniUtil.getInt(value, -1).let { n -> v.filters = if (n < 0) arrayOf() else arrayOf(InputFilter.LengthFilter(n)) }
            "password" -> v.transformationMethod = if (UniUtil.getBoolean(value, false)) PasswordTransformationMethod.getInstance() else null
            "type" -> v.inputType = when (value) {
                "number" -> InputType.TYPE_CLASS_NUMBER
                "digit" -> InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL
                else -> v.inputType
            }
            "disabled" -> v.isEnabled = !UniUtil.getBoolean(value, false)
            "focus", "autofocus" -> if (UniUtil.getBoolean(value, false)) v.requestFocus() else v.clearFocus()
            "cursor" -> UniUtil.getInt(value, -1).takeIf { it >= 0 }?.let { v.setSelection(minOf(it, v.length())) }
            "selectionStart", "selectionEnd" -> {
                if (key.endsWith("tart")) selStart = UniUtil.getInt(value, -1) else selEnd = UniUtil.getInt(value, -1)
                if (selStart in 0..selEnd) v.setSelection(minOf(selStart, v.length()), minOf(selEnd, v.length()))
            }
            "cursorSpacing" -> v.setCursorSpacing(UniUtil.value2px(UniUtil.getFloat(value, 0f)))
            "confirmType" -> v.imeOptions = when (value) {
                "send" -> EditorInfo.IME_ACTION_SEND
                "search" -> EditorInfo.IME_ACTION_SEARCH
                "next" -> EditorInfo.IME_ACTION_NEXT
                "go" -> EditorInfo.IME_ACTION_GO
                else -> EditorInfo.IME_ACTION_DONE
            }
            "holdKeyboard" -> v.holdKeyboard = UniUtil.getBoolean(value, false)
            else -> return super.setAttrProperty(key, value)
        }
        return true
    }

    override fun destroy() {
        hostView?.release()
        super.destroy()
    }
}
