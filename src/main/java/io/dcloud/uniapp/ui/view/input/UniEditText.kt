/*
 * A multi-line-capable EditText that tells the shared KeyboardManager about its focus changes,
 * passes selection changes on to registered listeners, routes touches through an optional gesture
 * dispatcher and can shut off the copy/paste menus. The input mode and cursor spacing are only
 * stored by their setters and are handed to KeyboardManager on each focus change, so they must be
 * set before the view gains focus to take effect. While the text overflows its visible lines,
 * onTouchEvent keeps the parent from stealing drags. release() detaches the view from the keyboard
 * manager and drops its selection listeners.
 */
package io.dcloud.uniapp.ui.view.input

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.TypedArray
import android.graphics.Rect
import android.os.Build
import android.view.ActionMode
import android.view.Menu
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View

import androidx.appcompat.widget.AppCompatEditText

import io.dcloud.px.KeyboardManager
import io.dcloud.px.SelectionChangedListener
import io.dcloud.uniapp.ui.gesture.GestureDispatcher
import io.dcloud.uniapp.ui.gesture.GestureObservable

class UniEditText(context: Context) : AppCompatEditText(context), GestureObservable {

    /**
     * Set through registerGesture; while null, touches get only the platform EditText handling.
     */
    var mGestureDispatcher: GestureDispatcher? = null

    override val gestureDispatcher: GestureDispatcher?
        get() = mGestureDispatcher

    //光标距键盘的距离
    private var cursorSpacing: Float = 0f

    var mKeyboardHeightChangeListener: KeyboardHeightChangeListener? = null //键盘高度变化监听

    var holdKeyboard = false

    /**
     * Last value passed to setLines, default 1; comparing it with lineCount tells whether the text
     * overflows and can scroll inside the view.
     */
    private var lines = 1

    var mInputMode: String

    init {
        background = null
        // Calls the hidden View.initializeScrollbars by reflection with an empty attribute array,
        // so scrollbars are set up without XML attributes; any failure is swallowed and the view
        // simply works without them.
        val emptyAttributes = context.theme.obtainStyledAttributes(intArrayOf())
        try {
            val method = View::class.java.getDeclaredMethod("initializeScrollbars", TypedArray::class.java)
            method.invoke(this, emptyAttributes)
        } catch (e: Exception) {
            // ignore
        }
        emptyAttributes.recycle()

        // Stays at the manager's default until setInputSoftMode replaces it.
        this.mInputMode = KeyboardManager.defaultInputMode()
    }

    /**
     * A set, so adding the same listener twice still notifies it only once per selection change.
     */
    private val selectionListeners = mutableSetOf<SelectionChangedListener>()
    private var lastTouchY = 0f

    fun release() {
        // Clearing focus first lets onFocusChanged report the loss; the manager is reset
        // afterwards only if it still points at this view.
        this.clearFocus()
        if (KeyboardManager.instance().focusedView() === this) {
            KeyboardManager.instance().updateFocusedView(null, 0F)
        }
        selectionListeners.clear()
    }

    fun getKeyboardHeightChangeListener(): KeyboardHeightChangeListener? {
        return mKeyboardHeightChangeListener
    }

    fun setKeyBoardHeightChangeListener(listener: KeyboardHeightChangeListener?) {
        mKeyboardHeightChangeListener = listener
    }

    fun setCursorSpacing(spacing: Float) {
        this.cursorSpacing = spacing
    }

    fun setInputSoftMode(mode: String) {
        this.mInputMode = mode
    }

    override fun setLines(lines: Int) {
        super.setLines(lines)
        this.lines = lines
    }

    fun addSelectionListener(selectionChanged: SelectionChangedListener) {
        selectionListeners.add(selectionChanged)
    }

    /**
     * When disallowed, long-click is turned off and one blocking callback serves both the
     * selection and insertion action modes, the insertion one only from API 23.
     */
    fun setAllowCopyPaste(allow: Boolean) {
        this.allowCopyPaste = allow

        if (allow) {
            isLongClickable = true
            customSelectionActionModeCallback = null
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                this.customInsertionActionModeCallback = null
            }
        } else {
            // 禁止长按弹出菜单
            isLongClickable = false
            val callback = CopyPasteBlockingCallback()
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                this.customInsertionActionModeCallback = callback
            }
            customSelectionActionModeCallback = callback
        }
    }


    override fun onFocusChanged(focused: Boolean, direction: Int, previouslyFocusedRect: Rect?) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect)
        KeyboardManager.instance().onFocusChanged(this, focused, this.mInputMode, this.cursorSpacing)
    }

    override fun onSelectionChanged(selStart: Int, selEnd: Int) {
        super.onSelectionChanged(selStart, selEnd)
        // the set is still null while the super constructor runs
        if (selectionListeners != null) {
            for (it in selectionListeners) {
                it.onSelectionChanged(selStart, selEnd)
            }
        }
    }

    override fun onTextContextMenuItem(id: Int): Boolean {
        // When copy/paste is disallowed, every context-menu item is reported handled without
        // calling super, so cut, copy and paste do nothing.
        return !allowCopyPaste || super.onTextContextMenuItem(id)
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        // A pointer event consumed by the dispatcher returns false and skips the EditText handling
        // entirely.
        if (mGestureDispatcher?.dispatchPointerEvent(event) == true) {
            return false
        }

        // The non-short-circuit `or` makes super.onTouchEvent run even when the dispatcher already
        // handled the event.
        val ret = (mGestureDispatcher?.onTouchEvent(this, event) == true) or super.onTouchEvent(event)
        mGestureDispatcher?.dispatchHoverClass(event)
        val parent = parent ?: return ret
        val actionMasked = event.action and MotionEvent.ACTION_MASK

        when (actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                lastTouchY = event.y
                // With setLines(3) and 5 lines of text, the parent is told not to intercept, so
                // the drag scrolls the text.
                if (lines < lineCount) {
                    parent.requestDisallowInterceptTouchEvent(true)
                }
            }
            MotionEvent.ACTION_MOVE -> {
                val y = event.y
                val dy = y - lastTouchY
                if (lines < lineCount) {
                    val contentHeight = layout?.height ?: height
                    val canScrollTop = scrollY <= 0 && dy > 0
                    // The parent gets the gesture back only at an edge: scrollY 0 while dragging
                    // down, or, with content 500 and height 200, scrollY 300 while dragging up.
                    val canScrollBottom = scrollY >= contentHeight - height && dy < 0
                    if (canScrollTop || canScrollBottom) {
                        parent.requestDisallowInterceptTouchEvent(false)
                    } else {
                        parent.requestDisallowInterceptTouchEvent(true)
                    }
                }
                lastTouchY = y
            }
            MotionEvent.ACTION_CANCEL,
            MotionEvent.ACTION_UP -> {
                // Gives interception back to the parent once the gesture ends.
                parent.requestDisallowInterceptTouchEvent(false)
            }
        }
        return ret
    }

    override fun registerGesture(gesture: GestureDispatcher?) {
        mGestureDispatcher = gesture
    }

    interface KeyboardHeightChangeListener{
        fun onKeyboardHeightChanged(
            isVisible: Boolean,
            height: Int
        )
    }

    // Suppresses the copy/paste action mode.
    class CopyPasteBlockingCallback : ActionMode.Callback {
        /**
         * Returning false here aborts the action mode, so no menu is shown.
         */
        override fun onCreateActionMode(mode: ActionMode?, menu: Menu?): Boolean {
            return false
        }

        override fun onPrepareActionMode(mode: ActionMode?, menu: Menu?): Boolean {
            return false
        }

        override fun onActionItemClicked(mode: ActionMode?, item: MenuItem?): Boolean {
            return false
        }

        override fun onDestroyActionMode(mode: ActionMode?) {
        }
    }

    private var allowCopyPaste: Boolean = true
}
