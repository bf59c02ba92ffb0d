/*
 * A vertical scroll container that reports scrolling to registered listeners. Each onScrollChanged
 * fires onScrolled, and fires onReachTop or onReachBottom once when scrollY enters the upper or
 * lower threshold band, re-arming when it leaves. A main-looper Handler polls scrollY every 100 ms
 * and reports onFlingStopped once the position stops changing while no finger is down.
 * Nested-scroll callbacks go first to an optional parent listener, which can claim them.
 * Programmatic scrolls to an offset wait for a global layout while one is pending, and overflow
 * drawing and touch routing use the OverflowView defaults.
 */
package io.dcloud.uniapp.ui.view.scroller

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.content.Context
import android.content.res.TypedArray
import android.graphics.Canvas
import android.graphics.Path
import android.graphics.RectF
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import io.dcloud.uniapp.interfaces.ICallBack
import io.dcloud.uniapp.ui.component.IParentNestedScrollListener
import io.dcloud.uniapp.ui.component.Scrollable
import io.dcloud.uniapp.ui.gesture.GestureDispatcher
import io.dcloud.uniapp.ui.gesture.GestureObservable
import io.dcloud.uniapp.ui.view.OverflowView
import io.dcloud.uniapp.util.UniUtil
import java.lang.ref.WeakReference
import java.util.concurrent.atomic.AtomicBoolean

class UniScrollerView(
    context: Context,
    val componentId: String
) : NestedScrollView(context), GestureObservable, ScrollableView, OverflowView, Handler.Callback {

    override var gestureDispatcher: GestureDispatcher? = null
    /**
     * True from ACTION_DOWN until ACTION_UP or ACTION_CANCEL; fling-stop reporting and
     * settleScrollIfIdle both hold off while it is set.
     */
    private var touching = false
    private var scrollableView: Scrollable? = null
    private var handler: Handler? = null
    /**
     * scrollY seen at the previous poll, compared against the current scrollY on the next poll
     * message.
     */
    private var lastScrollY = 0
    var customNestedScroll = false
    override var weakOverflowChildren: MutableList<WeakReference<ViewGroup>>? = null
    /**
     * Keeps scheduleScrollCheck to one queued poll chain; cleared when the stop is reported, on
     * finger up or cancel, and before onFling reschedules.
     */
    private var scrollCheckPending = false
    /**
     * Latch so onReachBottom fires once per entry into the lower band, not on every scroll step
     * inside it.
     */
    private var bottomReached = false
    /**
     * Thresholds in pixels, converted by UniUtil.value2px here and in setUpperLength and
     * setLowwerLength.
     */
    private var upperLength = UniUtil.value2px("50")
    private var lowerLength = UniUtil.value2px("50")
    private var parentNestedScrollListener: IParentNestedScrollListener? = null
    override var overflowPath: Path? = null
    override var overflowRect: RectF? = null
    override var canOverflowVisible = false
    private val scrollListeners = mutableListOf<ScrollableView.ScrollListener>()
    /**
     * When false, onScrollChanged sends no events, onFling does nothing and
     * dispatchNestedPreScroll claims every delta.
     */
    private var scrollable = true
    private val scrollCheckDelay: Long = 100
    /**
     * Set only by the layout listener in scrollToOffset; once true, waitsForLayout is false for
     * good.
     */
    private val layoutReady = AtomicBoolean(false)
    /** Before layoutReady, a view already laid out with no layout pending need not wait for one. */
    private val waitsForLayout get() = !layoutReady.get() && (!isLaidOut || isLayoutRequested)
    /**
     * Starts true so resting at scrollY 0 does not fire onReachTop until the view has first left
     * the upper band.
     */
    private var topReached = true

    override var overflow: String = "hidden"
        set(value) {
            field = value
            // Every assignment, even of the same value, reapplies overflow through updateOverflow.
            updateOverflow(overflow)
        }

    init {
        initScrollbars()
        initScrollBehavior()
    }

    // Scrollbars of a view created in code are only drawn after this hidden View method has run
    private fun initScrollbars() {
        setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY)
        runCatching {
            val method = View::class.java.getDeclaredMethod(
                "initializeScrollbars",
                TypedArray::class.java
            )
            method.isAccessible = true
            method.invoke(this, null as TypedArray?)
        }.onFailure {
            it.printStackTrace()
        }
    }

    private fun initScrollBehavior() {
        setWillNotDraw(false)
        overScrollMode = View.OVER_SCROLL_NEVER
        isNestedScrollingEnabled = true
        isVerticalScrollBarEnabled = false
    }

    private fun notifyScrolled(x: Int, y: Int, oldx: Int, oldy: Int) {
        // Deltas are old minus new, so scrolling from y 100 to 130 passes dy = -30.
        scrollListeners.forEach { it.onScrolled(this, x, y, oldx - x, oldy - y) }
    }

    private fun notifyReachBottom(x: Int, y: Int) {
        scrollListeners.forEach { it.onReachBottom(this, x, y, "bottom") }
    }

    private fun notifyReachTop(x: Int, y: Int) {
        scrollListeners.forEach { it.onReachTop(this, x, y, "top") }
    }

    private fun notifyFlingStopped(x: Int, y: Int) {
        scrollListeners.forEach { it.onFlingStopped(this, x, y) }
    }

    // Polls scrollY until it no longer changes while the finger is up
    override fun handleMessage(msg: Message): Boolean {
        if (msg.what == 0) {
            // Drops any duplicate poll message so only one delayed check stays queued.
            handler?.removeMessages(0)
            // Example: scrollY 400 at the last poll and 460 now gives dy 60, so 460 is stored and
            // polling goes on; a later poll still at 460 with the finger up reports the stop.
            val dy = scrollY - lastScrollY
            if (dy == 0 && !touching) {
                scrollCheckPending = false
                notifyFlingStopped(scrollX, scrollY)
            } else {
                lastScrollY = scrollY
                handler?.sendEmptyMessageDelayed(0, scrollCheckDelay)
            }
        }
        return true
    }

    private fun scheduleScrollCheck() {
        if (scrollCheckPending) return
        scrollCheckPending = true
        if (handler == null) {
            // Created lazily on the main looper, with this view as its Handler.Callback, so
            // handleMessage receives the polls.
            handler = Handler(Looper.getMainLooper(), this)
        }
        lastScrollY = scrollY
        handler?.sendEmptyMessageDelayed(0, scrollCheckDelay)
    }

    override fun onScrollChanged(l: Int, t: Int, oldl: Int, oldt: Int) {
        if (!scrollable) return
        scheduleScrollCheck()
        // The last child is treated as the content; with no children the reach checks and
        // onScrolled are skipped.
        val child = getChildAt(childCount - 1) ?: return
        // Example: content bottom 2000, height 800 and scrollY 1150 give delta 50, which fires
        // onReachBottom if lowerLength is 60 px.
        val delta = child.bottom - (height + scrollY)
        if (delta <= lowerLength && !bottomReached) {
            bottomReached = true
            notifyReachBottom(scrollX, scrollY)
        } else if (delta > lowerLength) {
            bottomReached = false
        }
        // Example: with upperLength 60, scrolling back up to scrollY 40 fires onReachTop once;
        // going above 60 re-arms it.
        if (scrollY <= upperLength && !topReached) {
            topReached = true
            notifyReachTop(scrollX, scrollY)
        } else if (scrollY > upperLength) {
            topReached = false
        }
        notifyScrolled(l, t, oldl, oldt)
    }

    override fun setLowwerLength(length: Float) {
        lowerLength = UniUtil.value2px(length)
    }

    override fun setUpperLength(length: Float) {
        upperLength = UniUtil.value2px(length)
    }

    override fun setScrollable(scrollable: Boolean) {
        this.scrollable = scrollable
    }

    fun setScrollableView(scrollable: Scrollable) {
        scrollableView = scrollable
    }

    fun setParentNestedScrollListener(nestedScrollListener: IParentNestedScrollListener?) {
        parentNestedScrollListener = nestedScrollListener
    }

    /**
     * Scrolls by y relative to the current position, not to an absolute y, ignores x, and runs 16
     * ms later.
     */
    override fun scrollToDelayed(x: Int, y: Int, smooth: Boolean) {
        postDelayed({
            if (smooth) {
                smoothScrollBy(0, y)
            } else {
                scrollBy(0, y)
            }
            invalidate()
        }, 16)
    }

    override fun scrollToOffset(offset: Float, animated: Boolean, cb: (() -> Unit)?) {
        settleScrollIfIdle()
        // While a layout is pending, a one-shot listener jumps without animation even if animated
        // is true, marks layoutReady and then runs cb.
        if (waitsForLayout) {
            viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    scrollTo(0, offset.toInt())
                    layoutReady.set(true)
                    viewTreeObserver.removeOnGlobalLayoutListener(this)
                    cb?.invoke()
                }
            })
            return
        }
        if (animated) {
            // Animates the scrollY property from the current position; the duration comes from the
            // distance through UniUtil.calculateAnimationTime.
            val animator = ObjectAnimator.ofInt(this, "scrollY", scrollY, offset.toInt())
            val duration = UniUtil.calculateAnimationTime(Math.abs(scrollY - offset), 200)
            animator.addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    // AnimatorListenerAdapter also gets onAnimationEnd when the animator is
                    // cancelled, so cb runs then too.
                    cb?.invoke()
                }
            })
            animator.duration = duration
            animator.start()
            return
        }
        // The jump is posted to the view's message queue, so cb runs after the scroll on a later
        // pass of the main loop.
        post {
            scrollTo(0, offset.toInt())
            cb?.invoke()
        }
    }

    // Horizontal scrolling is not supported; only the callback is run
    override fun scrollToHorizontalOffset(left: Float, animated: Boolean, cb: (() -> Unit)?) {
        cb?.invoke()
    }

    fun scrollToTop() {
        smoothScrollTo(0, 0)
    }

    override fun addScrollListener(listener: ScrollableView.ScrollListener) {
        // Adding the same listener twice keeps one entry, so it is not notified twice.
        if (!scrollListeners.contains(listener)) {
            scrollListeners.add(listener)
        }
    }

    override fun removeScrollListener(listener: ScrollableView.ScrollListener) {
        scrollListeners.remove(listener)
    }

    override fun runWhenLaidOut(callback: ICallBack, animated: Boolean) {
        // Unlike scrollToOffset this never sets layoutReady, so later calls test isLaidOut and
        // isLayoutRequested again.
        if (waitsForLayout) {
            viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    viewTreeObserver.removeOnGlobalLayoutListener(this)
                    callback.onCallBack(1, animated)
                }
            })
        } else {
            callback.onCallBack(1, animated)
        }
    }

    override fun getScrollHeight(): Int = computeVerticalScrollRange()

    override fun getScrollWidth(): Int = computeHorizontalScrollRange()

    override fun isScrollable(): Boolean = scrollable

    override fun getScrollerView(): ViewGroup = this

    override val implView: ViewGroup get() = this

    override fun registerGesture(gesture: GestureDispatcher?) {
        gestureDispatcher = gesture
    }

    override fun consumeTouchEvent(event: MotionEvent): Boolean {
        return super<OverflowView>.consumeTouchEvent(event)
    }

    override fun updateOverflow(overflow: String, skipSubViewOverflowApply: Boolean, subView: ViewGroup?) {
        super<OverflowView>.updateOverflow(overflow, skipSubViewOverflowApply, subView)
    }

    override fun dispatchDraw(canvas: Canvas) {
        // Overflow content is drawn before the children, so children paint over it.
        drawOverflow(canvas)
        super.dispatchDraw(canvas)
    }

    override fun onTouchEvent(ev: MotionEvent): Boolean {
        when (ev.action) {
            MotionEvent.ACTION_DOWN -> touching = true
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                touching = false
                // Clearing the flag lets the next scroll start a new poll chain; a poll already
                // queued still runs and is deduplicated by removeMessages.
                scrollCheckPending = false
            }
        }
        val superResult = super.onTouchEvent(ev)
        val dispatchResult = gestureDispatcher?.onTouchEvent(this, ev) ?: false
        // Non-short-circuit or, so the gesture dispatcher sees the event even when the scroll view
        // consumed it.
        return superResult or dispatchResult
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        // If the dispatcher claims the pointer event, normal dispatch and hover updates are
        // skipped and the event reports not handled.
        if (gestureDispatcher?.dispatchPointerEvent(ev) == true) {
            return false
        }
        val result = super.dispatchTouchEvent(ev)
        gestureDispatcher?.dispatchHoverClass(ev)
        return result
    }

    override fun onStartNestedScroll(child: View, target: View, axes: Int, type: Int): Boolean {
        if (parentNestedScrollListener?.onStartNestedScroll(child, target, type, axes) == true) {
            return true
        }
        return super.onStartNestedScroll(child, target, axes, type)
    }

    override fun onStopNestedScroll(target: View, type: Int) {
        // The listener is only notified; the base class still ends the nested scroll.
        parentNestedScrollListener?.onStopNestedScroll(target, type)
        super.onStopNestedScroll(target, type)
    }

    override fun onNestedPreScroll(
        target: View,
        dx: Int,
        dy: Int,
        consumed: IntArray,
        type: Int
    ) {
        // When the listener returns true the base class is skipped, and consumed holds whatever
        // the listener wrote.
        if (parentNestedScrollListener?.onNestedPreScroll(
                target,
                dx,
                dy,
                consumed,
                type
            ) == true
        ) {
            return
        }
        super.onNestedPreScroll(target, dx, dy, consumed, type)
    }

    override fun dispatchNestedPreScroll(
        dx: Int,
        dy: Int,
        consumed: IntArray?,
        offsetInWindow: IntArray?,
        type: Int
    ): Boolean {
        // A non-scrollable view claims the whole delta so neither it nor its parents move; this
        // needs a consumed array.
        if (!scrollable && consumed != null) {
            consumed[0] = dx
            consumed[1] = dy
            return true
        }
        if (parentNestedScrollListener?.dispatchNestedPreScroll(
                dx,
                dy,
                consumed,
                offsetInWindow,
                type
            ) == true
        ) {
            return true
        }
        return super.dispatchNestedPreScroll(dx, dy, consumed, offsetInWindow, type)
    }

    override fun onFling(velocityY: Int) {
        if (!scrollable) return
        // A fling the parent listener takes starts no fling here and no poll; otherwise the poll
        // chain is restarted so it begins from the fling's starting scrollY.
        if (parentNestedScrollListener?.onNestedFling(velocityY) != true) {
            super.onFling(velocityY)
            handler?.removeMessages(0)
            scrollCheckPending = false
            scheduleScrollCheck()
        }
    }

    override fun isTouchInView(view: View, x: Int, y: Int): Boolean =
        super<OverflowView>.isTouchInView(view, x, y)

    override fun dispatchOverflowTouchEvent(event: MotionEvent): Boolean =
        super<OverflowView>.dispatchOverflowTouchEvent(event)

    override fun transformTouchEvent(event: MotionEvent, target: View): MotionEvent {
        return super<OverflowView>.transformTouchEvent(event, target)
    }

    override fun dispatchSubViews(event: MotionEvent): Boolean {
        return super<OverflowView>.dispatchSubViews(event)
    }

    fun drawOverflow(canvas: Canvas?) {
        // A null canvas draws nothing.
        canvas?.let { dispatchOverflowDraw(it) }
    }

    override fun settleScrollIfIdle() {
        // Settling is skipped while a finger is down, so it cannot move the content under the
        // finger.
        if (!touching) {
            super.settleScrollIfIdle()
        }
    }
}
