/*
 * Horizontal scroll container that reports edge, scroll-change and scroll-stop events to
 * registered listeners. It routes touches through an optional gesture dispatcher and leaves
 * overflow clipping and overflow touch routing to OverflowView.OverflowHelper. Each scroll change
 * feeds two paths: onScrollChanged checks the left and right edge zones and forwards deltas, while
 * scheduleScrollCheck starts a 100 ms polling loop on a main-thread Handler. handleMessage ends
 * that loop with onScrollStop once the offset holds still and no finger is down. Programmatic
 * scrolls wait for layout through global-layout listeners until layoutReady is set, and a
 * reflected mScroller field lets abortFling cut a running fling short.
 */
package io.dcloud.uniapp.ui.view.scroller

import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Path
import android.graphics.Rect
import android.graphics.RectF
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.HorizontalScrollView
import io.dcloud.uniapp.interfaces.ICallBack
import io.dcloud.uniapp.ui.component.IParentNestedScrollListener
import io.dcloud.uniapp.ui.gesture.GestureDispatcher
import io.dcloud.uniapp.ui.gesture.GestureObservable
import io.dcloud.uniapp.ui.view.scroller.JavaOverflowView as OverflowView
import io.dcloud.uniapp.util.UniUtil
import java.lang.ref.WeakReference
import java.lang.reflect.Field
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.math.abs

class UniHorizontalScrollerView(
    context: Context,
    val componentId: String
) : HorizontalScrollView(
    context
), ScrollableView, GestureObservable, OverflowView, Handler.Callback {
    /**
     * Reflected handle to HorizontalScrollView's private mScroller. It stays null if the lookup
     * fails, and abortFling then does nothing.
     */
    private var scrollerField: Field? = null

    /**
     * True from ACTION_DOWN until ACTION_UP or ACTION_CANCEL; while it is true, scroll-stop
     * reporting and abortFling are both held off.
     */
    private var touching = false
    override var gestureDispatcher: GestureDispatcher? = null
    private var handler: Handler? = null
    /**
     * Scroll offset at the last poll; handleMessage compares it with the current offset to decide
     * whether scrolling has stopped.
     */
    private var lastScrollX = 0
    /**
     * Polling interval, in milliseconds, for scroll-stop detection.
     */
    private val scrollCheckDelay = 100

    var customNestedScroll = false
    private var weakOverflowChildren: List<WeakReference<ViewGroup>>? = null

    /**
     * Distances in pixels from the left and right edges that count as reaching an edge; init sets
     * both to 50 converted by UniUtil.value2px.
     */
    private var upperLength = 0f
    private var lowerLength = 0f
    /**
     * Keeps a second polling chain from starting while one is already queued.
     */
    private var scrollCheckPending = false

    // 嵌套滚动监听
    private var parentNestedScrollListener: IParentNestedScrollListener? = null

    private var overflow: String = "hidden"
    private var overflowPath: Path? = null
    private var overflowRect: RectF? = null
    private var canOverflowVisible = false
    private var scrollable = true
    private val layoutReady = AtomicBoolean(false) // 原子布尔标记布局完成状态
    /**
     * Both flags start true, so no edge event fires until the view has first left that edge's
     * zone; each flag re-arms when the offset moves back out of its zone.
     */
    private var upperEdgeReached = true
    private var lowerEdgeReached = true

    /**
     * Listeners are notified in registration order; addScrollListener skips duplicates.
     */
    private val scrollListeners = ArrayList<ScrollableView.ScrollListener>()

    init {
        initScroller()
        upperLength = UniUtil.value2px("50")
        lowerLength = UniUtil.value2px("50")
    }

    private fun initScroller() {
        setHorizontalScrollBarEnabled(true)
        scrollBarSize = UniUtil.value2px(4).toInt()
        setWillNotDraw(false)
        isNestedScrollingEnabled = true
        // OVER_SCROLL_NEVER turns off the platform's edge over-scroll effects for this view.
        overScrollMode = OVER_SCROLL_NEVER
        setHorizontalScrollBarEnabled(false)
        //利用反射机制获取 mScroller，用于中止滚动动画
        try {
            scrollerField = HorizontalScrollView::class.java.getDeclaredField("mScroller")
            if (scrollerField != null) {
                scrollerField!!.isAccessible = true
            }
        } catch (e: Exception) {
        }
    }

    private fun notifyScrollRight(l: Int, t: Int) {
        for (listener in scrollListeners) {
            listener.onScrollToLower(this, l, t, "right")
        }
    }

    private fun notifyScrollLeft(l: Int, t: Int) {
        for (listener in scrollListeners) {
            listener.onScrollToUpper(this, l, t, "left")
        }
    }

    /**
     * A horizontal view has no vertical offset to move, so top is ignored and the callback runs at
     * once.
     */
    override fun scrollToTop(top: Float, smooth: Boolean, callback: (() -> Unit)?) {
        callback?.invoke()
    }

    override fun consumeTouchEvent(event: MotionEvent): Boolean {
        return OverflowView.OverflowHelper.dispatchToOverflowChildren(this, event)
    }

    override fun addScrollListener(listener: ScrollableView.ScrollListener) {
        if (!scrollListeners.contains(listener)) {
            scrollListeners.add(listener)
        }
    }

    /**
     * Stops any running fling first so it does not fight the new position.
     */
    override fun animateScrollTo(left: Float, smooth: Boolean, callback: (() -> Unit)?) {
        abortFling()
        // A view already laid out, with no layout pending, scrolls now.
        if (!layoutReady.get() && (!isLaidOut || isLayoutRequested)) {
            // Before the first layout, the scroll is handed to a ScrollToOnLayoutListener, whose
            // completion marks layoutReady and runs the callback.
            viewTreeObserver.addOnGlobalLayoutListener(ScrollToOnLayoutListener(this, left) { layoutReady.set(true); callback?.invoke() })
            return
        }
        if (smooth) {
            val objectAnimator =
                ObjectAnimator.ofInt(this, "scrollX", getScrollX(), left.toInt())
            val duration = UniUtil.calculateAnimationTime(
                abs((scrollX - left)),
                200
            )
            objectAnimator.addListener(ScrollAnimatorEndListener(callback))
            objectAnimator.setDuration(duration).start()

        } else {
            // Jumps at once, always to vertical offset 0, and calls back synchronously.
            scrollTo(left.toInt(), 0)
            callback?.invoke()
        }
        // Once this is set, later calls here and to scrollWhenReady stop waiting for layout.
        // Within this class, only animateScrollTo sets it.
        layoutReady.set(true)
    }

    /**
     * Until layoutReady is set, the callback is deferred to a ScrollCallbackOnLayoutListener;
     * after that, onCallBack(1, smooth) is called right away.
     */
    override fun scrollWhenReady(callback: ICallBack, smooth: Boolean) {
        if (!layoutReady.get()) {
            viewTreeObserver.addOnGlobalLayoutListener(
                ScrollCallbackOnLayoutListener(
                    callback,
                    smooth,
                    this
                )
            )
            return
        }
        callback.onCallBack(1, smooth)
    }

    override fun removeScrollListener(listener: ScrollableView.ScrollListener) {
        scrollListeners.remove(listener)

    }

    /**
     * After 16 ms, scrolls by x relative to the current offset; y is ignored.
     */
    override fun scrollToDelayed(x: Int, y: Int, smooth: Boolean) {
        postDelayed({
            scrollByDelta(smooth, this, x)
        }, 16)

    }

    /**
     * Width and height are the horizontal and vertical scroll ranges, with the origin fixed at
     * 0,0.
     */
    fun getContentFrame(): Rect {
        return Rect(
            0, 0,
            this.computeHorizontalScrollRange(),
            this.computeVerticalScrollRange()
        )
    }

    override fun registerGesture(gesture: GestureDispatcher?) {
        gestureDispatcher = gesture
    }

    /**
     * When the gesture dispatcher claims the pointer event, the view returns false and skips
     * normal dispatch, so neither the children nor its own scrolling see the event. Otherwise
     * hover-class updates run after normal dispatch.
     */
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        if (gestureDispatcher?.dispatchPointerEvent(ev) == true) {
            return false
        }
        val result = super.dispatchTouchEvent(ev)
        gestureDispatcher?.dispatchHoverClass(ev)
        return result
    }

    /**
     * Flings are dropped while the view is not scrollable. After a fling starts, any queued poll
     * is removed and the pending flag is cleared, so a fresh 100 ms check begins from the fling's
     * starting offset.
     */
    override fun fling(velocityX: Int) {
        if (!isScrollable()) {   //不可滚动禁止滚动
            return
        }
        super.fling(velocityX)
        handler?.removeMessages(0)
        scrollCheckPending = false
        scheduleScrollCheck()

    }

    // dispatchDraw 中绘制
    override fun dispatchDraw(canvas: Canvas) {
        drawOverflow(canvas)
        super.dispatchDraw(canvas)
    }

    override fun getScrollWidth(): Int {
        return this.computeHorizontalScrollRange()
    }

    override fun getScrollHeight(): Int {
        return this.computeVerticalScrollRange()
    }


    /**
     * Scroll-stop poll. Example: lastScrollX is 300, scrollX is still 300 and no finger is down,
     * so scrolled is 0, the chain ends and onScrollStop fires. If scrollX is now 340 instead,
     * lastScrollX becomes 340 and another poll is queued. Removing queued messages first collapses
     * duplicate chains into one.
     */
    override fun handleMessage(msg: Message): Boolean {
        if (msg.what == 0) {
            handler?.removeMessages(0)
            val currentScrollX = getScrollX()
            val scrolled = lastScrollX - currentScrollX
            if (scrolled == 0 && !touching) {
                scrollCheckPending = false
                notifyScroll(scrollX, scrollY)
            } else {
                lastScrollX = getScrollX()
                handler?.sendEmptyMessageDelayed(0, scrollCheckDelay.toLong())
            }
        }
        return true
    }

    /**
     * Tracks whether a finger is down, for the stop check and abortFling. Up or cancel also clears
     * the pending flag so the next scroll change can start a new check. Returns true if either the
     * base view or the gesture dispatcher handled the event.
     */
    override fun onTouchEvent(e: MotionEvent): Boolean {
        when (e.action) {
            MotionEvent.ACTION_DOWN -> touching = true
            MotionEvent.ACTION_CANCEL, MotionEvent.ACTION_UP -> {
                touching = false
                scrollCheckPending = false
            }
        }
        val result = super.onTouchEvent(e)
        val dispatcher = gestureDispatcher
        return result or (dispatcher != null && dispatcher.onTouchEvent(this, e))
    }


    /**
     * Edge and change events are suppressed entirely while the view is not scrollable.
     */
    protected override fun onScrollChanged(l: Int, t: Int, oldl: Int, oldt: Int) {
        super.onScrollChanged(l, t, oldl, oldt)
        if (isScrollable()) {
            scheduleScrollCheck()
            // Example with upperLength 50: scrolling from 120 to 40 fires onScrollToUpper once, at
            // 40. Moving within 0 to 50 fires nothing more until scrollX passes 50 and comes back.
            if (scrollX <= upperLength) {
                if (!upperEdgeReached) {
                    notifyScrollLeft(scrollX, scrollY)
                    upperEdgeReached = true
                }
            } else if (scrollX > upperLength) {
                upperEdgeReached = false
            }

            // The last child's right edge marks the end of the content. Example: right is 1000,
            // width 400 and scrollX 560, so difference is 40. That is within a lowerLength of 50,
            // so onScrollToLower fires once.
            val currentChildView = getChildAt(childCount - 1)
            if (currentChildView != null) {
                val difference = (currentChildView.right - (width + scrollX)).toFloat()
                if (difference <= lowerLength) {
                    if (!lowerEdgeReached) {
                        notifyScrollRight(scrollX, scrollY)
                        lowerEdgeReached = true
                    }
                } else if (difference > lowerLength) {
                    lowerEdgeReached = false
                }
                // onScrollChanged is forwarded to listeners only when a child exists.
                dispatchScrollChanged(l, t, oldl, oldt)
            }
        }
    }


    /**
     * Deltas are old minus new, so scrolling right from 100 to 130 passes -30.
     */
    fun dispatchScrollChanged(l: Int, t: Int, oldl: Int, oldt: Int) {
        for (i in scrollListeners.indices) {
            scrollListeners[i].onScrollChanged(this, l, t, oldl - l, oldt - t)
        }
    }

    /**
     * Creates the main-looper Handler on first use, with this view as its callback, and records
     * the starting offset for the first comparison.
     */
    private fun scheduleScrollCheck() {
        if (scrollCheckPending) {
            return
        }
        scrollCheckPending = true
        if (handler == null) {
            handler = Handler(Looper.getMainLooper(), this)
        }
        lastScrollX = scrollX
        handler?.sendEmptyMessageDelayed(0, scrollCheckDelay.toLong())
    }

    private fun notifyScroll(x: Int, y: Int) {
        for (i in scrollListeners.indices) {
            scrollListeners[i].onScrollStop(this, x, y)
        }
    }

    // 通过反射中止 Scroller 的滚动动画
    override fun abortFling() {
        // Skipped while a finger is down. Calls abortAnimation on the reflected scroller, and any
        // reflection error is ignored.
        if (null != scrollerField && !touching) {
            try {
                val abortAnim = scrollerField!!.type.getMethod("abortAnimation")
                abortAnim.isAccessible = true
                abortAnim.invoke(scrollerField!![this])
            } catch (e: Exception) {
            }
        }
    }

    fun setParentNestedScrollListener(parentNestedScrollListener: IParentNestedScrollListener?) {
        this.parentNestedScrollListener = parentNestedScrollListener
    }

    /**
     * Stores the value and then applies the stored value through the helper.
     */
    override fun setOverflow(overflow: String) {
        this.overflow = overflow
        OverflowView.OverflowHelper.applyOverflow(this, getOverflow())
    }

    override fun getOverflow(): String {
        return overflow
    }

    override fun setCanOverflowVisible(visible: Boolean) {
        canOverflowVisible = visible
    }

    override fun getCanOverflowVisible(): Boolean {
        return canOverflowVisible
    }

    override fun isTouchInView(child: View?, x: Int, y: Int): Boolean {
        return OverflowView.OverflowHelper.isPointInView(this, child, x, y)
    }

    override fun dispatchOverflowTouchEvent(event: MotionEvent): Boolean {
        return OverflowView.OverflowHelper.dispatchTouch(this, event)
    }

    override fun dispatchSubViews(event: MotionEvent): Boolean {
        return OverflowView.OverflowHelper.dispatchOverflowTouch(this, event)
    }

    override fun transformTouchEvent(event: MotionEvent, child: View?): MotionEvent? {
        return OverflowView.OverflowHelper.offsetTouchEvent(this, event, child)
    }

    override fun setOverflowPath(path: Path?) {
        overflowPath = path
    }

    override fun getOverflowPath(): Path? {
        return overflowPath
    }

    override fun setOverflowRect(rect: RectF?) {
        overflowRect = rect
    }

    override fun getOverflowRect(): RectF? {
        return overflowRect
    }

    override fun getWeakOverflowChildren(): List<WeakReference<ViewGroup>>? {
        return weakOverflowChildren
    }

    override fun setWeakOverflowChildren(weakOverflowChildren: List<WeakReference<ViewGroup>>?) {
        this.weakOverflowChildren = weakOverflowChildren
    }

    /**
     * Unlike setOverflow, this applies the value without storing it.
     */
    override fun updateOverflow(overflow: String, fromUpdate: Boolean, child: ViewGroup?) {
        OverflowView.OverflowHelper.applyOverflow(this, overflow, fromUpdate, child)
    }

    /**
     * Called from dispatchDraw before the children draw, so the clip applies to them.
     */
    fun drawOverflow(canvas: Canvas?) {
        OverflowView.OverflowHelper.clipOverflow(this, canvas)
    }

    override fun dispatchNestedPreScroll(
        dx: Int,
        dy: Int,
        consumed: IntArray?,
        offsetInWindow: IntArray?
    ): Boolean {
        // While the view is not scrollable, the whole dx and dy are reported as consumed without
        // asking the nested-scrolling parent, so neither the parent nor this view applies the
        // motion. A null consumed array falls through to normal handling.
        if (!isScrollable() && consumed != null) {
            consumed[0] = dx
            consumed[1] = dy
            return true
        }
        return super.dispatchNestedPreScroll(dx, dy, consumed, offsetInWindow)
    }

    override fun setScrollable(scrollable: Boolean) {
        this.scrollable = scrollable
    }

    /**
     * The length is converted with UniUtil.value2px, as in init.
     */
    override fun setUpperLength(length: Float) {
        upperLength = UniUtil.value2px(length)
    }

    override fun setLowwerLength(length: Float) {
        lowerLength = UniUtil.value2px(length)
    }

    override fun getScrollerView(): ViewGroup {
        return this
    }

    override fun getImplView(): ViewGroup {
        return this
    }

    override fun isScrollable(): Boolean = scrollable

    companion object {

        // 执行实际滚动操作
        private fun scrollByDelta(
            smooth: Boolean,
            uniHorizontalScrollerView: UniHorizontalScrollerView,
            x: Int
        ) {
            // Relative scroll on the x axis only: smooth uses smoothScrollBy, otherwise scrollBy,
            // and then the view is invalidated so it redraws.
            if (smooth) {
                uniHorizontalScrollerView.smoothScrollBy(x, 0)
            } else {
                uniHorizontalScrollerView.scrollBy(x, 0)
            }

            uniHorizontalScrollerView.invalidate()
        }
    }
}
