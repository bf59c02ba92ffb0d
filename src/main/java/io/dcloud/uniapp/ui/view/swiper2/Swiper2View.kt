/*
 * Wraps a ViewPager2 in a FrameLayout that adds autoplay, an optional circle indicator,
 * orientation switching, circular paging and overflow drawing. Pages reach the pager through
 * MainPagerAdapter. Page-change callbacks drive a shared PageTransitionAction: a drag or a
 * programmatic scroll starts it, each onPageScrolled turns the pager position into a pixel offset
 * for transitionListener, and the idle state ends it. Autoplay is a self-reposting main-looper
 * message that calls scrollToNextPage. resetViewPager2Index carries the current item across an
 * orientation change so a second callback can jump back to it.
 */
package io.dcloud.uniapp.ui.view.swiper2

import android.content.Context
import android.graphics.Canvas
import android.graphics.Path
import android.graphics.RectF
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2

import io.dcloud.px.SwiperChangeListener
import io.dcloud.px.SwiperTransitionListener
import io.dcloud.uniapp.ui.component.swiper.ViewPager2SlowScrollHelper
import io.dcloud.uniapp.ui.view.OverflowView
import io.dcloud.uniapp.util.UniUtil

import java.lang.ref.WeakReference

/**
 * The circular flag goes to the adapter during init, before the adapter is attached to the pager;
 * setCircle can change it later.
 */
class Swiper2View(context: Context,circular: Boolean) : FrameLayout(context), OverflowView {
    val mainViewPager: ViewPager2 = ViewPager2(context).apply {
        tag = "uni-x-swiperComponent"
    }
    private val indicator: SwiperCircleIndicator = SwiperCircleIndicator(context)

    var swiperVertical = false
    override var overflowPath: Path? = null
    override var overflowRect: RectF? = null
    var changeListener: SwiperChangeListener? = null
    var transitionListener: SwiperTransitionListener? = null
    val SCROLL_TO_NEXT = 1
    private var autoPlayEnabled = false
    /**
     * Delay in milliseconds between autoplay steps. It is read each time the handler reposts, so a
     * new value applies from the next step on.
     */
    var intervalTime = 3000L
    /**
     * Each SCROLL_TO_NEXT message advances one page and then schedules the next one, so autoplay
     * runs until stopAutoPlay clears the queue. Using the main looper keeps the pager calls on the
     * UI thread.
     */
    private val handler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            if (msg.what == SCROLL_TO_NEXT) {
                scrollToNextPage()
                sendEmptyMessageDelayed(SCROLL_TO_NEXT, intervalTime)
            } else {
                super.handleMessage(msg)
            }
        }
    }

    override var weakOverflowChildren: MutableList<WeakReference<ViewGroup>>? = null
    override var canOverflowVisible: Boolean = false
    private var touchStartY = 0f

    override fun dispatchSubViews(event: MotionEvent): Boolean {
        return super.dispatchSubViews(event)
    }

    override fun updateOverflow(
        overflow: String,
        skipSubViewOverflowApply: Boolean,
        subView: ViewGroup?
    ) {
        super.updateOverflow(
            overflow,
            skipSubViewOverflowApply,
            subView
        )
    }

    override fun isTouchInView(view: View, offsetX: Int, offsetY: Int): Boolean {
        return super.isTouchInView(view, offsetX, offsetY)
    }

    override fun dispatchOverflowTouchEvent(event: MotionEvent): Boolean {
        return super.dispatchOverflowTouchEvent(event)
    }

    override fun transformTouchEvent(
        event: MotionEvent,
        subView: View
    ): MotionEvent = super.transformTouchEvent(event, subView)

    override val implView: ViewGroup get() = this

    /**
     * Tracks one transition from the page where it started. The active flag ensures
     * onTransitionEnd fires at most once per start, and progress is only reported while a
     * transition is active.
     */
    class PageTransitionAction {

        var page: Int = 0
        var offset: Float = 0f
        var active: Boolean = false
        var source: String = ""

        fun isActive(): Boolean = active

        /**
         * When force is false, a call made while a transition is active is ignored. So a drag that
         * begins during an autoplay scroll keeps the autoplay page and source.
         */
        fun start(page: Int, force: Boolean, source: String) {
            if (active && !force) return
            this.page = page
            this.active = true
            this.offset = 0f
            this.source = source
        }

        fun finish(page: Int, listener: SwiperTransitionListener?) {
            if (active) {
                active = false
                listener?.onTransitionEnd(page,source)
            }
        }

        fun dispatchProgress(
            position: Int,
            positionOffset: Float,
            viewPager: ViewPager2,
            listener: SwiperTransitionListener?
        ) {
            // Worked example with page 2 and a width of 400: position 2 with offset 0.5 gives (0 +
            // 0.5) * 400 = 200, and position 1 with offset 0.5 gives (-1 + 0.5) * 400 = -200. Only
            // the axis matching the orientation is non-zero.
            val dis = position - page
            if (viewPager.orientation == ViewPager2.ORIENTATION_HORIZONTAL) {
                val value = (dis.toDouble() + positionOffset) * viewPager.width
                listener?.onTransition(value.toFloat(), 0F)
            } else {
                val value = (dis.toDouble() + positionOffset) * viewPager.height
                listener?.onTransition(0F, value.toFloat())
            }
        }
    }

    var currentTranAction = PageTransitionAction()


    var scrollHelper = ViewPager2SlowScrollHelper(mainViewPager, 250)

    /**
     * -1 means no restore is pending.
     */
    var resetViewPager2Index: Int = -1

    var mainAdapter = MainPagerAdapter()

    init {
        mainViewPager.layoutParams = LayoutParams(
            LayoutParams.MATCH_PARENT,
            LayoutParams.MATCH_PARENT
        )
        addView(mainViewPager)
        setRebound(true)
        // The adapter is bound and its circular mode is set before it is assigned to the pager, so
        // the first layout already uses that mode.
        mainAdapter.bindViewPager(mainViewPager)
        mainAdapter.setCircular(circular)
        mainViewPager.adapter = mainAdapter
        addView(indicator)
        // Starts hidden; only showIndicator makes it visible.
        indicator.visibility = View.GONE
        mainViewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            private var currentPage: Int = 0
            private var lastPage = 0
            private var userTouch = false
            private var stateChanged = false
            private var scrollState: Int = 0
            override fun onPageScrollStateChanged(state: Int) {
                super.onPageScrollStateChanged(state)
                scrollState = state
                // This flag is never reset. Scroll and selection callbacks that fire before the
                // first state change, such as the initial selection when the adapter attaches, are
                // therefore not reported.
                stateChanged = true
                when (state) {
                    ViewPager2.SCROLL_STATE_DRAGGING -> {//开始滑动
                        // Passes force = false, so a drag that interrupts an autoplay scroll does
                        // not restart the transition from a new page.
                        currentTranAction.start(currentPage, false, "touch")
                        userTouch = true
                    }

                    ViewPager2.SCROLL_STATE_IDLE -> {//结束
                        userTouch = false
                        // In circular mode the end event reports the adapter's currentIndex().
                        // Otherwise it reports the raw pager position saved by onPageSelected.
                        if (mainAdapter.isCircular()) {
                            currentTranAction.finish(mainAdapter.currentIndex(), transitionListener)
                        } else {
                            currentTranAction.finish(currentPage, transitionListener)
                        }
                        if (currentPage != lastPage) {
                            lastPage = currentPage
                        }
                    }
                }
            }

            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels)
                if (stateChanged) {
                    if (currentTranAction.isActive()) {
                        currentTranAction.dispatchProgress(
                            position,
                            positionOffset,
                            mainViewPager,
                            transitionListener
                        )
                    }
                }
            }

            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                currentPage = position
                if (stateChanged && changeListener != null) {
                    // The source is "touch" only while a drag that began since the last idle state
                    // is in progress. Every other selection, including those from setCurrent, is
                    // reported as "autoplay".
                    changeListener?.onChange(mainAdapter.currentIndex(), if (userTouch) "touch" else "autoplay")
                }
            }
        })
        // A separate callback that undoes the selection jump caused by setVertical. The restore is
        // posted so it runs after the current selection dispatch, and it clears the pending index
        // after it runs. A swipe, autoplay or animated change passes through a scroll state and is
        // no such jump: once one starts, nothing is left to restore.
        mainViewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                // restore the page kept before the orientation change
                if (resetViewPager2Index > 0 && resetViewPager2Index != position) {
                    mainViewPager.post {
                        if (resetViewPager2Index > 0) {
                            mainViewPager.setCurrentItem(resetViewPager2Index, false)
                        }
                        resetViewPager2Index = -1
                    }
                }
            }

            override fun onPageScrollStateChanged(state: Int) {
                resetViewPager2Index = -1
            }
        })
    }

    /**
     * In vertical, non-circular mode, a move past either end is intercepted so the children never
     * receive it: an upward move on the last page, or a downward move on the first page.
     * touchStartY, recorded on ACTION_DOWN, decides the direction; a move within the touch slop
     * is still a tap and stays with the children.
     */
    override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean {
        if (ev?.action == MotionEvent.ACTION_DOWN) {
            touchStartY = ev.getY()
        } else if (ev?.action == MotionEvent.ACTION_MOVE && mainViewPager.orientation == ViewPager2.ORIENTATION_VERTICAL && !mainAdapter.isCircular()) {
            val slop = ViewConfiguration.get(context).scaledTouchSlop
            if (mainViewPager.currentItem == mainAdapter.itemCount - 1) {
                if (ev.y < touchStartY - slop) {
                    return true
                }
            } else if (mainViewPager.currentItem == 0) {
                if (ev.y > touchStartY + slop) {
                    return true
                }
            }
        }
        return super.onInterceptTouchEvent(ev)
    }

    /** 根据方向，滑动下一页，会触发 onPageSelected **/
    private fun scrollToNextPage() {
        // currentItem here is the adapter's index, while the scroll below uses the pager's own
        // position. On the last real page of a non-circular pager, the pager goes back to item 0,
        // but only while autoplay is enabled.
        val currentItem = mainAdapter.currentIndex()
        val totalItems = mainAdapter.realCount()
        if (totalItems == 1) return
        if ((mainAdapter.isCircular()) || currentItem != totalItems - 1) {
            val currentItem = mainViewPager.currentItem
            // Starts the transition before scrolling so that the onPageScrolled callbacks caused
            // by this scroll report progress.
            currentTranAction.start(currentItem, false, "autoplay")
            scrollHelper.smoothScrollTo(currentItem + 1, totalItems < 3)
        } else if (autoPlayEnabled) {
            mainViewPager.setCurrentItem(0)
        }
    }

    fun hideIndicator() {
        indicator.visibility = View.GONE
    }


    fun pauseAutoPlay() {
        stopAutoPlay()
    }

    /**
     * The indicator is re-bound to the pager each time. It is laid out as a 10-unit strip,
     * converted by UniUtil.value2px, along the right edge when vertical or the bottom edge when
     * horizontal. Its radius is half of value2px(8).
     */
    fun showIndicator() {
        indicator.setViewPager(mainViewPager)
        indicator.setRadius(UniUtil.value2px(8) / 2)
        // 如果是垂直方向，设置指示器为垂直排列
        if (mainViewPager.orientation == ViewPager2.ORIENTATION_VERTICAL) {
            val params = LayoutParams(
                UniUtil.value2px(10).toInt(),
                ViewGroup.LayoutParams.MATCH_PARENT
            ).apply {
                gravity = Gravity.RIGHT
                rightMargin = UniUtil.value2px(10).toInt()
            }
            indicator.setVertical(true)
            indicator.setLayoutParams(params)
        } else {
            val params = LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                UniUtil.value2px(10).toInt()
            ).apply {
                gravity = Gravity.BOTTOM
                bottomMargin = UniUtil.value2px(10).toInt()
            }
            indicator.setVertical(false)
            indicator.setLayoutParams(params)
        }
        indicator.visibility = View.VISIBLE
    }

    fun addViewAt(view: View, index: Int) {
        mainAdapter.addPageAt(view, index)
    }

    fun attachPage(view: View) {
        mainAdapter.addPage(view)
    }

    fun startAutoPlay() {
        autoPlayEnabled = true
        // Clearing the queue before posting leaves only one pending step. Repeated calls restart
        // the interval instead of speeding autoplay up.
        handler.removeCallbacksAndMessages(null)
        handler.sendEmptyMessageDelayed(SCROLL_TO_NEXT, intervalTime)
    }

    fun stopAutoPlay() {
        autoPlayEnabled = false
        handler.removeCallbacksAndMessages(null)
    }

    /**
     * Rebuilds the indicator layout, for example after an orientation change, but only when it is
     * already shown.
     */
    fun refreshIndicator() {
        if (indicator.visibility == View.VISIBLE) {
            hideIndicator()
            showIndicator()
        }
    }


    fun setSwiperChangeListener(listener: SwiperChangeListener?) {
        this.changeListener = listener
    }

    fun setSwiperTransitionListener(listener: SwiperTransitionListener?) {
        this.transitionListener = listener
    }

    /**
     * The current item is saved before the orientation changes. The second page callback then
     * moves back to it if the change selects a different page.
     */
    fun setVertical(vertical: Boolean) {
        val originVertical = mainViewPager.orientation == ViewPager2.ORIENTATION_VERTICAL
        if (vertical != originVertical) {
            resetViewPager2Index = mainViewPager.currentItem
            if (vertical) {
                swiperVertical = true
                // 设置ViewPager2为垂直方向
                mainViewPager.orientation = ViewPager2.ORIENTATION_VERTICAL
            } else {
                swiperVertical = false
                // 设置ViewPager2为水平方向
                mainViewPager.orientation = ViewPager2.ORIENTATION_HORIZONTAL
            }
        }
    }

    fun setDuration(duration: Int) {
        scrollHelper.setDuration(duration)
    }

    fun setIndicatorColor(indicatorColor: Int) {
        // Forces a new layout pass so the indicator picks up the new color.
        indicator?.pageColor = indicatorColor
        indicator?.forceLayout()
        indicator?.requestLayout()
    }

    fun setIndicatorActiveColor(activeColor: Int) {
        indicator?.fillColor = activeColor
        indicator?.forceLayout()
        indicator?.requestLayout()
    }

    fun setUserInputBlocked(blocked: Boolean) {
        // The argument means "blocked", so true disables swiping on the pager.
        mainViewPager.isUserInputEnabled = !blocked
    }

    /**
     * In circular mode, current is compared with the adapter's currentIndex() and mapped through
     * toPagerPosition before scrolling. In non-circular mode, it is compared with and used as the
     * raw pager item. The transition is started with source "autoplay", so the end event carries
     * that source.
     */
    fun setCurrent(current: Int) {
        if (mainAdapter.isCircular()) {
            if (mainAdapter.currentIndex() != current) {
                currentTranAction.start(mainViewPager.currentItem, false, "autoplay")
                val next = mainAdapter.toPagerPosition(current)
                if (mainViewPager.orientation == ViewPager2.ORIENTATION_VERTICAL) {
                    scrollHelper.smoothScrollTo(next)
                } else {
                    scrollHelper.smoothScrollTo(next)
                }
            }
        } else {
            if (mainViewPager.currentItem != current) {
                currentTranAction.start(mainViewPager.currentItem, false, "autoplay")
                if (mainViewPager.orientation == ViewPager2.ORIENTATION_VERTICAL) {
                    scrollHelper.smoothScrollTo(current)
                } else {
                    scrollHelper.smoothScrollTo(current)
                }
            }
        }
    }

    /**
     * ViewPager2's first child is the RecyclerView it uses internally, so the overscroll mode and
     * edge effect are applied there as well. This runs in init after the pager is added, while
     * that child already exists.
     */
    fun setRebound(rebound: Boolean) {
        if (rebound) {
            mainViewPager.overScrollMode = View.OVER_SCROLL_ALWAYS
            val child = mainViewPager.getChildAt(0)
            if (child is RecyclerView) {
                child.overScrollMode = OVER_SCROLL_ALWAYS
                child.edgeEffectFactory = GlowingEdgeEffectFactory()
            }
        } else {
            mainViewPager.overScrollMode = OVER_SCROLL_NEVER
            val child = mainViewPager.getChildAt(0)
            if (child is RecyclerView) {
                child.overScrollMode = RecyclerView.OVER_SCROLL_NEVER
            }
        }
    }

    /**
     * Work is posted to the pager's message queue so it runs later on the UI thread. The mode is
     * switched first, so the position mapping uses the new mode. The pager then jumps without
     * animation, and the adapter is notified last.
     */
    fun setCircle(circular: Boolean) {
        if (circular) {
            this.mainViewPager.post {
                mainAdapter.setCircular(circular)
                // The page, also when the pager already runs circular.
                val dataSetCurrentIndex = mainAdapter.currentIndex()
                val physicsCurrentIndex = mainAdapter.toPagerPosition(dataSetCurrentIndex)
                this@Swiper2View.mainViewPager.setCurrentItem(physicsCurrentIndex, false)
                mainAdapter.notifyDataSetChanged()
            }
        } else {
            this.mainViewPager.post {
                mainAdapter.setCircular(circular)
                val realPageIndex = mainAdapter.currentIndex()
                this@Swiper2View.mainViewPager.setCurrentItem(realPageIndex, false)
                mainAdapter.notifyDataSetChanged()
            }
        }
    }

    /**
     * Every assignment re-applies the overflow mode through updateOverflow.
     */
    override var overflow: String = "hidden"
        set(value) {
            field = value
            updateOverflow(overflow)
        }

    /**
     * The overflow drawing comes before the children, so the children are drawn on top of it.
     */
    override fun dispatchDraw(canvas: Canvas) {
        dispatchOverflowDraw(canvas)
        super.dispatchDraw(canvas)
    }
}
