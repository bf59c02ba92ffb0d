/*
 * A RecyclerView that lays out a waterfall component either as a staggered grid ("masonry",
 * vertical only) or as a plain grid, with spacing drawn by one reused SpacesItemDecoration.
 * configure must run first: it installs the layout manager, decoration, a custom view-cache
 * extension and recycled pool, and the adapter that updateLayout and getGridItemSize later cast.
 * Scroll offsets and ranges are reported only along the active axis. On attach the view looks for
 * a SwiperScrollFrame among its ancestors and, during a drag, claims the gesture from it when
 * movement follows its own axis. updateData picks between a full refresh and per-item
 * notifications, and views abandoned by the pool send their nodes back to the adapter.
 */
package io.dcloud.uniapp.ui.view.waterflow

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.TypedArray
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewParent

import androidx.recyclerview.widget.CustomRecyclerExtension
import androidx.recyclerview.widget.CustomRecyclerPool
import androidx.recyclerview.widget.CustomStaggeredGridLayoutManager
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.ICustomItemViewHolder
import androidx.recyclerview.widget.IViewAboundListener
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager

import io.dcloud.px.ScrollOrientationUtil
import io.dcloud.uniapp.ui.component.waterflow.WaterFlowComponent
import io.dcloud.uniapp.ui.gesture.GestureDispatcher
import io.dcloud.uniapp.ui.view.list.ScrollableListView
import io.dcloud.uniapp.ui.view.swiper2.SwiperScrollFrame
import io.dcloud.uniapp.util.UniUtil

import kotlin.math.absoluteValue
import kotlin.math.max

class UniWaterFlowView(context: Context, recyclerId: String) : RecyclerView(context), ScrollableListView,
    IViewAboundListener {
    private var orientation: Int = RecyclerView.VERTICAL
    private val nodeId: String = recyclerId
    override fun getNodeId(): String = nodeId
    private var componentId: String = ""

    private var enableScroll: Boolean = true
    /**
     * Compared with "masonry" to decide which layout manager is installed; updateLayout's casts
     * rely on it matching the current manager.
     */
    private var layoutMode: String = "aligned"
    /**
     * Kept so later calls update one decoration instead of stacking new ones.
     */
    private var itemDecoration: SpacesItemDecoration? = null

    private var mGestureDispatcher: GestureDispatcher? = null

    override val gestureDispatcher: GestureDispatcher?
        get() = mGestureDispatcher

    /**
     * Touch-down position, used to compare horizontal and vertical travel during a drag.
     */
    private var touchDownX = 0
    private var touchDownY = 0

    /**
     * Nearest SwiperScrollFrame found on attach; while null, dispatchTouchEvent does no parent
     * arbitration.
     */
    private var parentGroup: ViewGroup? = null

    init {
        // Scrollbars are drawn over the padding area; the reflective initializeScrollbars call
        // with null attributes only prints its failure.
        scrollBarStyle = SCROLLBARS_OUTSIDE_OVERLAY
        try {
            val method = View::class.java.getDeclaredMethod("initializeScrollbars", TypedArray::class.java)
            method.isAccessible = true
            method.invoke(this, null as TypedArray?)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun configure(
        component: WaterFlowComponent,
        orientation: Int,
        type: String,
        crossAxisCount: Int,
        mainAxisGap: Float,
        crossAxisGap: Float,
        padding: FloatArray
    ) {
        // Every call replaces the layout manager and adapter, while the decoration is created once
        // and updated afterwards.
        this.componentId = component.id
        this.orientation = orientation
        this.layoutMode = type

        val isHorizontal = (orientation == RecyclerView.HORIZONTAL)

        if (isHorizontal) {
            // Horizontal layouts are forced to "aligned", so a horizontal masonry request still
            // gets a GridLayoutManager.
            this.layoutMode = "aligned"
        }



        setHasFixedSize(true)
        if (this.layoutMode == "masonry") {
            layoutManager = UniWaterFlowStaggeredLayoutManager(
                this,
                crossAxisCount,
                if (isHorizontal) RecyclerView.HORIZONTAL else RecyclerView.VERTICAL
            )
        } else {
            layoutManager = GridLayoutManager(
                context,
                crossAxisCount,
                if (isHorizontal) GridLayoutManager.HORIZONTAL else GridLayoutManager.VERTICAL,
                false
            ).also { it.setRecycleChildrenOnDetach(true) }
        }

        val decoration = itemDecoration
        if (decoration == null) {
            val newDecoration = SpacesItemDecoration(mainAxisGap, crossAxisGap, crossAxisCount, padding)
            itemDecoration = newDecoration
            addItemDecoration(newDecoration)
        } else {
            decoration.update(mainAxisGap, crossAxisGap, crossAxisCount, padding)
        }

        // The cache extension is keyed by component and page id and shared with the pool, which
        // reports abandoned views back through onViewAbound.
        val recyclerExtension = CustomRecyclerExtension(component.id, component.proxy.pageId)

        setViewCacheExtension(recyclerExtension)
        val recyclePool = CustomRecyclerPool(this,recyclerExtension, 10)
        recyclePool.setViewAboundListener(this)
        setRecycledViewPool(recyclePool)
        //设置回收关闭动画
        itemAnimator?.setAddDuration(0L)

        adapter = UniWaterFlowAdapter(component, type)
    }

    var waterFlowVerticalScrollRange = 0

    override fun scrollToContentOffset(xOffset: Float, yOffset: Float, animated: Boolean, callback: (() -> Unit)?) {
        // An empty adapter returns at once, and the callback is never invoked.
        if (adapter?.itemCount == 0) {
            return
        }

        stopScroll()
        // Offsets are content positions: with yOffset 300, paddingTop 10 and a current offset of
        // 100, dy is 210.
        val dx = xOffset.toInt() + paddingLeft - getContentOffsetX()
        val dy = yOffset.toInt() + paddingTop - getContentOffsetY()

        if (!animated) {
            scrollBy(dx, dy)
            // Posted so the callback runs after the jump instead of inside this call.
            post { callback?.invoke() }
            return
        }


        // Duration comes from the larger of the two distances; the callback then fires on a timer
        // after that delay.
        val duration = UniUtil.calculateAnimationTime(max(dx.absoluteValue, dy.absoluteValue), 200).toInt()
        scrollByDelta(dx, dy, duration)
        if (callback != null) {
            postDelayed({
                callback()
            }, duration.toLong())
        }
    }

    override fun scrollWithDuration(xIndex: Int, yIndex: Int, animated: Boolean, duration: Int) {
        // Only the index along the active axis is used as the target adapter position.
        val index = if (ScrollOrientationUtil.isHorizontal(this)) {
            xIndex
        } else {
            yIndex
        }
        // A 1 ms duration makes a non-animated request behave as an almost immediate jump.
        val animatedDuration = if (!animated) 1 else duration
        stopScroll()
        val linearSmoothScroller: LinearSmoothScroller = object : LinearSmoothScroller(context) {
            // Every distance the scroller asks about gets the same duration, and SNAP_TO_START
            // aligns the target item with the start edge.
            override fun calculateTimeForScrolling(dx: Int): Int {
                return animatedDuration
            }

            override fun getVerticalSnapPreference(): Int {
                return SNAP_TO_START
            }

            override fun getHorizontalSnapPreference(): Int {
                return SNAP_TO_START
            }
        }
        linearSmoothScroller.targetPosition = index
        layoutManager?.startSmoothScroll(linearSmoothScroller)
    }

    private fun smoothScrollByDuration(dx: Int, dy: Int, duration: Int) {
        smoothScrollBy(dx, dy, null, duration)
    }

    private fun scrollByDelta(dx: Int, dy: Int, duration: Int) {
        // A zero delta does nothing; a zero duration falls back to RecyclerView's default smooth
        // scroll.
        if (dx == 0 && dy == 0) return

        if (duration == 0) {
            smoothScrollBy(dx, dy)  // 立即平滑滚动
        } else {
            smoothScrollByDuration(dx, dy, duration)  // 带时长的平滑滚动
        }
    }

    override fun updateData(
        insertedPositionList: MutableList<*>,
        removePositionList: MutableList<*>,
        rangeChangedPositionArray: MutableList<*>
    ) {
        val newItemCount = adapter?.itemCount ?: return
        // The first call always does a full refresh because lastItemCount starts at 0, and any
        // shrink does too; going from 10 to 12 with inserted [3, 7] sends two insert notifications
        // instead.
        if (lastItemCount < 2 || newItemCount < lastItemCount) {
            adapter?.notifyDataSetChanged()
        } else {
            removePositionList.forEach {
                // Entries must be Int, otherwise the cast throws.
                adapter?.notifyItemRemoved(it as Int)
            }
            insertedPositionList.forEach {
                adapter?.notifyItemInserted(it as Int)
            }
            // Changed ranges only trigger redrawing of the spacing, without rebinding the items.
            if (rangeChangedPositionArray.size > 0) {
                invalidateItemDecorations()
            }
        }
        lastItemCount = newItemCount
    }

    override fun setScrollLeft(
        left: Float,
        animated: Boolean,
        callback: (() -> Unit)?
    ) {
        // Keeps the current vertical offset and moves only horizontally.
        scrollToContentOffset(left, getContentOffsetY().toFloat(), animated, callback)
    }

    override fun setScrollTop(
        top: Float,
        animated: Boolean,
        callback: (() -> Unit)?
    ) {
        scrollToContentOffset(getContentOffsetX().toFloat(), top, animated, callback)
    }

    private var customNestedScroll: Boolean = false
    /**
     * Only stored and returned here.
     */
    override fun getCustomNestedScroll() = customNestedScroll
    override fun setCustomNestedScroll(enabled: Boolean) { customNestedScroll = enabled }

    override fun fling(velocityX: Int, velocityY: Int): Boolean {
        // With scrolling disabled, fling reports nothing handled and starts no motion.
        if (!isScrollable()) {
            return false
        }
        return super.fling(velocityX, velocityY)
    }

    override fun dispatchNestedPreScroll(
        dx: Int,
        dy: Int,
        consumed: IntArray?,
        offsetInWindow: IntArray?,
        type: Int
    ): Boolean {
        // With scrolling disabled, the whole delta is marked consumed, so this list does not
        // scroll and no nested parent is asked to.
        if (!isScrollable() && consumed != null) {
            consumed[0] = dx
            consumed[1] = dy
            return true
        }

        return super.dispatchNestedPreScroll(dx, dy, consumed, offsetInWindow, type)
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        if (parentGroup != null) {
            // The arbitration runs before the gesture dispatcher, so it also applies to events the
            // dispatcher consumes.
            when (ev.action) {
                MotionEvent.ACTION_DOWN -> {
                    touchDownX = ev.x.toInt()
                    touchDownY = ev.y.toInt()
                    parentGroup?.requestDisallowInterceptTouchEvent(true)
                }
                MotionEvent.ACTION_MOVE -> {
                    val moveX = ev.x.toInt()
                    val moveY = ev.y.toInt()
                    val offsetX = (moveX - touchDownX).absoluteValue
                    val offsetY = (moveY - touchDownY).absoluteValue
                    if (orientation == RecyclerView.HORIZONTAL) {
                        // A horizontal list keeps the drag when it moved 30 px sideways and 10 px
                        // vertically; on a tie the swiper may intercept.
                        if (offsetX > offsetY) {
                            parentGroup?.requestDisallowInterceptTouchEvent(true)
                        } else {
                            parentGroup?.requestDisallowInterceptTouchEvent(false)
                        }
                    } else {
                        if (offsetY > offsetX) {
                            parentGroup?.requestDisallowInterceptTouchEvent(true)
                        } else {
                            parentGroup?.requestDisallowInterceptTouchEvent(false)
                        }
                    }
                }
                MotionEvent.ACTION_CANCEL,
                MotionEvent.ACTION_UP -> {
                    parentGroup?.requestDisallowInterceptTouchEvent(false)
                }
            }
        }
        // A pointer event consumed by the dispatcher is reported unhandled and never reaches
        // RecyclerView.
        if (mGestureDispatcher?.dispatchPointerEvent(ev) == true) {
            return false
        }

        val ret = super.dispatchTouchEvent(ev)
        mGestureDispatcher?.dispatchHoverClass(ev)
        return ret
    }

    override fun stopScrolling() {
        // Smooth-scrolls back by the current offset along the active axis, ending at offset 0.
        if (ScrollOrientationUtil.isHorizontal(this)) {
            smoothScrollBy(-getContentOffsetX(), 0)
        } else {
            smoothScrollBy(0, -getContentOffsetY())
        }
    }

    override fun getInnerView(): RecyclerView {
        return this
    }

    override fun getOrientation(): Int {
        return orientation
    }

    override fun getScrollWidth(): Int {
        // The scroll range applies only on the scrolling axis; the other axis reports the view's
        // own size.
        return if (orientation == RecyclerView.HORIZONTAL) {
            computeHorizontalScrollRange()
        } else {
            width
        }
    }

    override fun getScrollHeight(): Int {
        return if (orientation == RecyclerView.VERTICAL) {
            computeVerticalScrollRange()
        } else {
            height
        }
    }

    override fun getContentOffsetX(): Int {
        // The cross axis always reports 0.
        if (ScrollOrientationUtil.isHorizontal(this)) {
            return computeHorizontalScrollOffset()
        }
        return 0
    }

    override fun getContentOffsetY(): Int {
        if (ScrollOrientationUtil.isVertical(this)) {
            return computeVerticalScrollOffset()
        }
        return 0
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Re-run on every attach, so a view moved under a different swiper picks up the new frame.
        parentGroup = findScrollFrame(this.parent, 1)
    }

    private fun findScrollFrame(parent: ViewParent, level: Int): ViewGroup? {
        if (parent is SwiperScrollFrame) {
            return parent
        }
        // The level check comes after the type check, so four ancestors are examined before giving
        // up.
        if (level > 3) {
            return null
        }
        return findScrollFrame(parent.parent, level + 1)
    }

    /**
     * Item count seen by the previous updateData; it stays unchanged when the adapter is null.
     */
    private var lastItemCount = 0

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(e: MotionEvent): Boolean {
        var ret = super.onTouchEvent(e)
        ret = ret or (mGestureDispatcher?.onTouchEvent(this, e) == true)
        // When either handler took ACTION_DOWN, this view and its parent both stop intercepting
        // for the rest of the gesture.
        if (ret && (e.action and MotionEvent.ACTION_MASK) == MotionEvent.ACTION_DOWN) {
            requestDisallowInterceptTouchEvent(true)
            parent.requestDisallowInterceptTouchEvent(true)
        }
        return ret
    }

    override fun isScrollable(): Boolean {
        return enableScroll
    }

    override fun setEnableScroll(enable: Boolean) {
        enableScroll = enable
    }

    override fun onViewAbound(viewHolder: ICustomItemViewHolder) {
        val recycledNode = viewHolder.node
        // Nodes that are null or already destroyed are skipped, as is any adapter other than
        // UniWaterFlowAdapter.
        if (recycledNode != null && !recycledNode.isDestroy) {
            (adapter as? UniWaterFlowAdapter)?.run {
                recycleNode(viewHolder.node!!)
            }
        }
    }

    override fun registerGesture(gesture: GestureDispatcher?) {
        mGestureDispatcher = gesture
    }

    /**
     * Needs configure to have run, since the adapter is cast without a check; the decoration is
     * reused, and the adapter gets the effective mode (horizontal forced to "aligned") followed by
     * a full refresh.
     */
    fun updateLayout(
        orientation: Int,
        type: String,
        crossAxisCount: Int,
        mainAxisGap: Float,
        crossAxisGap: Float,
        padding: FloatArray
    ) {
        this.orientation = orientation

        val isHorizontal = (orientation == RecyclerView.HORIZONTAL)

        var layoutModeDesc = type

        if (isHorizontal) {
            layoutModeDesc = "aligned"
        }

        // The layout manager is replaced only when the mode switches. Otherwise the span count (and
        // an aligned grid's orientation) is updated in place, and the casts rely on the manager
        // matching the stored layoutMode.
        if (layoutModeDesc == "masonry") {
            if (this.layoutMode != layoutModeDesc) {
                this.layoutMode = layoutModeDesc

                layoutManager = UniWaterFlowStaggeredLayoutManager(
                    this,
                    crossAxisCount,
                    if (isHorizontal) RecyclerView.HORIZONTAL else RecyclerView.VERTICAL
                )
            } else {
                (layoutManager as StaggeredGridLayoutManager).spanCount = crossAxisCount
            }
        } else {
            if (this.layoutMode == "masonry") {
                this.layoutMode = layoutModeDesc
                layoutManager = GridLayoutManager(
                    context,
                    crossAxisCount,
                    if (isHorizontal) GridLayoutManager.HORIZONTAL else GridLayoutManager.VERTICAL,
                    false
                ).also { it.setRecycleChildrenOnDetach(true) }
            } else {
                (layoutManager as GridLayoutManager).spanCount = crossAxisCount
                (layoutManager as GridLayoutManager).orientation = if (isHorizontal) GridLayoutManager.HORIZONTAL else GridLayoutManager.VERTICAL
            }
        }

        val decoration = itemDecoration
        if (decoration == null) {
            val newDecoration = SpacesItemDecoration(mainAxisGap, crossAxisGap, crossAxisCount, padding)
            itemDecoration = newDecoration
            addItemDecoration(newDecoration)
        } else {
            decoration.update(mainAxisGap, crossAxisGap, crossAxisCount, padding)
        }

        (adapter as UniWaterFlowAdapter).updateType(layoutModeDesc)
        adapter?.notifyDataSetChanged()
    }

    /**
     * Copies the span index, cached start and end, offset and position of the child node at this
     * adapter position, or returns null when the adapter has no node there.
     */
    fun getGridItemSize(position: Int): CustomStaggeredGridLayoutManager.GridItemSize? {

        var itemSize: CustomStaggeredGridLayoutManager.GridItemSize? = null
        (adapter as UniWaterFlowAdapter).getChildNodeByAdapterPosition(position)?.apply {
            itemSize = CustomStaggeredGridLayoutManager.GridItemSize(
                this.spanIndex,
                this.cachedStart,
                this.cachedEnd,
                this.offset,
                this.position
            )
        }
        return itemSize
    }
}
