/*
 * A WebView that decides, during each drag, whether a parent scroll container may take over the
 * gesture once the page is at an edge. It also forwards touches to an optional gesture dispatcher
 * and can hide the text-selection menu. contentWidth is only set through observeContentHeight, so
 * until that call the horizontal edge checks in dispatchTouchEvent compare against 0.
 * mNestedScrollType chooses which edges are checked, and mScale converts content sizes into view
 * pixels.
 */
package io.dcloud.uniapp.ui.view.webview

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.ActionMode
import android.view.Menu
import android.view.MenuItem
import android.view.MotionEvent
import android.webkit.WebView

import io.dcloud.uniapp.ui.gesture.GestureDispatcher

@SuppressLint("ViewConstructor")
class UniInternalWebView constructor(context: Context, attrs: AttributeSet? = null) : WebView(context, attrs) {
    /**
     * Optional; when null, onTouchEvent hands every event straight to the WebView.
     */
    internal var mGestureDispatcher: GestureDispatcher? = null
    private var touchStartX = 0f
    private var touchStartY = 0f
    internal var mContentHeight = 0f
    private var contentWidth = 0f
    /**
     * Captured once from the WebView's scale at construction; the edge checks multiply content
     * sizes by it before comparing with view pixels.
     */
    internal var mScale = scale
    /**
     * Matched against "all", "vertical", "horizontal" and "none" in dispatchTouchEvent; any other
     * value keeps the parent from intercepting for the whole gesture.
     */
    internal var mNestedScrollType = "all"
    // 是否禁用长按弹出选择菜单
    internal var mDisableUserSelectMenu = false
    /**
     * onCreateActionMode returns true, so the selection mode still starts, but this callback adds
     * no menu items.
     */
    class EmptyActionModeCallback : ActionMode.Callback {

        override fun onCreateActionMode(mode: ActionMode?, menu: Menu?): Boolean {
            return true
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
    fun observeContentHeight() {
        mContentHeight = this.getContentHeight().toFloat()
        // The script reports body.scrollHeight to the page bridge right away, again after 100 ms,
        // and on every DOM mutation, but only when the height changed; its return value is
        // body.scrollWidth.
        val js = """javascript:(function() {
    try {
        var currentContentHeight = document.body.scrollHeight;
        window.__uniapp_x_.onContentHeightChange(currentContentHeight);
        var lastContentHeight = currentContentHeight;
        setTimeout(function () {
            currentContentHeight = document.body.scrollHeight;
            if (currentContentHeight != lastContentHeight) {
                lastContentHeight = currentContentHeight;
                window.__uniapp_x_.onContentHeightChange(currentContentHeight);
            }
        }, 100);
        new MutationObserver(function () {
            currentContentHeight = document.body.scrollHeight;
            if (currentContentHeight != lastContentHeight) {
                lastContentHeight = currentContentHeight;
                window.__uniapp_x_.onContentHeightChange(currentContentHeight);
            }
        }).observe(document.documentElement, {
            subtree: true,
            childList: true,
            attributes: true
        });
        return document.body.scrollWidth;
    } catch (err) {
        console.log(JSON.stringify(err));
    }
})();"""
        // The callback gets the script result as a JSON string, such as "1280", or "null" when the
        // script throws and returns nothing; a "null" result keeps the previous width.
        this.evaluateJavascript(js) { value ->
            updateContentWidth(value)
        }
    }
    private fun updateContentWidth(value: String?) {
        if (value.equals("null")) {
            return
        }
        contentWidth = value!!.toFloat()
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        // Parent interception stays blocked on every event, so outer containers never take the
        // gesture.
        if (mNestedScrollType == "none") {
            parent?.requestDisallowInterceptTouchEvent(true)
            return super.dispatchTouchEvent(ev)
        }
        when (ev.action) {
            MotionEvent.ACTION_DOWN -> {
                touchStartX = ev.x
                touchStartY = ev.y
                // Each gesture starts with the WebView owning the touches; only a qualifying move
                // hands them back to the parent.
                parent?.requestDisallowInterceptTouchEvent(true)
            }
            MotionEvent.ACTION_MOVE -> {
                val dx = Math.abs(ev.x - touchStartX)
                val dy = Math.abs(ev.y - touchStartY)
                when (mNestedScrollType) {
                    "all" -> {
                        // Release to the parent when the drag pushes past an edge along a dominant
                        // axis, with 5 px of slack at the far edges. Example: at scrollY 0, a move
                        // of 30 px down and 10 px sideways gives dy 30 > 2*10, so the parent may
                        // intercept.
                        if (scrollY <= 0 && ev.y > touchStartY && dy > 2 * dx || scrollY + height + 5 >= (contentHeight * mScale) && ev.y < touchStartY && dy > 2 * dx || scrollX <= 0 && ev.x > touchStartX && dx > 2 * dy || scrollX + width + 5 >= (contentWidth * mScale) && ev.x < touchStartX && dx > 2 * dy) {
                            parent?.requestDisallowInterceptTouchEvent(false)
                        }
                    }
                    "vertical" -> {
                        // Same test as "all", limited to the top and bottom edges.
                        if (scrollY <= 0 && ev.y > touchStartY && dy > 2 * dx || scrollY + height + 5 >= (contentHeight * mScale) && ev.y < touchStartY && dy > 2 * dx) {
                            parent?.requestDisallowInterceptTouchEvent(false)
                        }
                    }
                    "horizontal" -> {
                        // Left and right edges only; the right edge relies on contentWidth from
                        // observeContentHeight.
                        if (scrollX <= 0 && ev.x > touchStartX && dx > 2 * dy || scrollX + width + 5 >= (contentWidth * mScale) && ev.x < touchStartX && dx > 2 * dy) {
                            parent?.requestDisallowInterceptTouchEvent(false)
                        }
                    }
                }
            }
        }
        return super.dispatchTouchEvent(ev)

    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        val dispatcher = mGestureDispatcher
        if (dispatcher != null) {
            // A pointer event the dispatcher consumes never reaches the WebView and is reported as
            // unhandled.
            if (dispatcher.dispatchPointerEvent(event)) {
                return false
            }
            dispatcher.dispatchHoverClass(event)
            // The non-short-circuit or makes sure both the dispatcher and the WebView always see
            // the event.
            val result = dispatcher.onTouchEvent(this, event) or super.onTouchEvent(event)
            return result
        } else {
            return super.onTouchEvent(event)
        }
    }

    override fun startActionMode(callback: ActionMode.Callback?): ActionMode? {
        // Swap in the empty callback so selection proceeds without the caller's menu items.
        if (mDisableUserSelectMenu) {
            return super.startActionMode(EmptyActionModeCallback())
        }
        return super.startActionMode(callback)
    }

    override fun startActionMode(callback: ActionMode.Callback?, type: Int): ActionMode? {
        if (mDisableUserSelectMenu) {
            return super.startActionMode(EmptyActionModeCallback(), type)
        }
        return super.startActionMode(callback, type)
    }

}
