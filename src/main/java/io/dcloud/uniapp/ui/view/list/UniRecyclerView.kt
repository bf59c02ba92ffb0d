/*
 * Wraps a RecyclerView as the list view of a container component, using a linear layout manager
 * whose orientation decides which axis the offset, range and scroll helpers read. Touch input goes
 * through an optional gesture dispatcher. When a swiper frame is found among the nearest
 * ancestors, the list also decides with it who owns each drag. Programmatic scrolls work out a
 * pixel delta from the current offset, run a smooth scroll, then post a relayout. Data updates
 * refresh nodeCount, notify the adapter, lay out at once, apply any offset saved by an orientation
 * switch and refresh sticky headers.
 */
package io.dcloud.uniapp.ui.view.list

import android.content.Context
import android.graphics.Canvas
import android.graphics.Path
import android.graphics.Rect
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewParent
import android.widget.FrameLayout

import androidx.recyclerview.widget.ICustomItemViewHolder
import androidx.recyclerview.widget.IViewAboundListener
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.UniRecyclerBase

import io.dcloud.px.ListFocusHelper
import io.dcloud.px.ScrollDirectionUtil
import io.dcloud.px.StickyHeaderHost
import io.dcloud.uniapp.ui.component.BasicContainerComponent
import io.dcloud.uniapp.ui.gesture.GestureDispatcher
import io.dcloud.uniapp.ui.view.OverflowView
import io.dcloud.uniapp.ui.view.list.sticky.StickyHeaderManager
import io.dcloud.uniapp.ui.view.sticky.UniStickyProxyView
import io.dcloud.uniapp.ui.view.swiper2.SwiperScrollFrame
import io.dcloud.uniapp.util.UniUtil

import java.lang.ref.WeakReference

import kotlin.math.abs
import kotlin.math.max

class UniRecyclerView(context: Context,componentId:String) : UniRecyclerBase(context,componentId),
    IViewAboundListener, ScrollableListView, OverflowView {

    companion object {
        /**
         * Runs the callback directly; it is the body of the delayed runnable queued after an
         * animated scroll.
         */
        private fun runCallback(callback: ()-> Unit) {
            callback.invoke()
        }
        /**
         * Forces a synchronous layout pass; relayoutPosted calls this from a posted runnable, so
         * it runs on a later message-loop turn, after the scroll call has returned.
         */
        public fun layoutNow(recyclerView: UniRecyclerView) {
            recyclerView.let { view ->
                view.dispatchLayout()
            }
        }
    }

    private val TAG = "UniRecyclerView"

    private var recyclerAdapter: RecyclerListAdapter<*>? = null

    /**
     * Set by initView and setOrientation alongside the layout manager; scroll range, touch
     * arbitration and flushPendingScroll branch on this field, not on the layout manager.
     */
    private var orientation = LinearLayoutManager.VERTICAL

    /**
     * Every assignment is forwarded to updateOverflow, so the clip that dispatchDraw applies
     * through clipOverflow follows the latest value.
     */
    override var overflow: String = "hidden"
        set(value) {
            field = value
            updateOverflow(value)
        }

    override var overflowPath: Path? = null
    override var overflowRect: android.graphics.RectF? = null
    override var canOverflowVisible: Boolean = false

    // 是否允许滚动
    private var enableScroll=true

    /**
     * Runs during construction, after the property initializers above it and before those declared
     * below.
     */
    init {
        initScrollbars()
    }
    
    /**
     * Copied from the adapter's total count on each data change; isAllItemsLoaded compares it with
     * the adapter's current total, and flushPendingScroll waits until it is positive.
     */
    var nodeCount = 0
    
    var stickyEnable = false
    
    private var stickyHeaderManager: StickyHeaderManager? = null
    
    private var focusHelperEnabled = false
    private var focusHelper: ListFocusHelper? = null

    private var customNestedScroll = false
    override fun getCustomNestedScroll() = customNestedScroll
    override fun setCustomNestedScroll(enabled: Boolean) { customNestedScroll = enabled }
    
    /**
     * Coordinates of the down event, used only to measure drag distance when arbitrating with a
     * swiper ancestor.
     */
    var startX = 0
    var startY = 0
    /**
     * Looked up on attach; while null, dispatchTouchEvent skips the swiper arbitration block
     * entirely.
     */
    var parentSwiperScrollFrame: ViewGroup? = null

    override var weakOverflowChildren: MutableList<WeakReference<ViewGroup>>? = null

    var mGestureDispatcher: GestureDispatcher? = null
    
    override val gestureDispatcher: GestureDispatcher? get() = mGestureDispatcher
    
    override fun registerGesture(gesture: GestureDispatcher?) {
        mGestureDispatcher = gesture
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        return super.onInterceptTouchEvent(ev)
    }
    
    /**
     * The gesture dispatcher sees every event, even one the base class already handled. If either
     * of them handled an ACTION_DOWN, this view and its parent are told not to intercept, so
     * ancestors cannot take the gesture from its start.
     */
    override fun onTouchEvent(e: MotionEvent): Boolean {
        var handled = super.onTouchEvent(e)
        if (mGestureDispatcher?.onTouchEvent(this, e) == true) {
            handled = true
        }

        if (handled && (e.action and MotionEvent.ACTION_MASK) == MotionEvent.ACTION_DOWN) {
            requestDisallowInterceptTouchEvent(true)
            parent.requestDisallowInterceptTouchEvent(true)
        }
        return handled
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        // DOWN always claims the gesture from the swiper. Each MOVE then decides again from the
        // total distance since the down point along the list axis. For example, a vertical list
        // moved 5 px in x and 30 px in y keeps the claim, while 30 in x and 5 in y releases it so
        // the swiper can page. UP and CANCEL always release.
        if (parentSwiperScrollFrame != null) {
            // Compares the raw action, so secondary-pointer events fall into the else branch and
            // change nothing.
            when (ev.action) {
                MotionEvent.ACTION_DOWN -> {
                    startX = ev.x.toInt()
                    startY = ev.y.toInt()
                    parentSwiperScrollFrame?.requestDisallowInterceptTouchEvent(true)
                }

                MotionEvent.ACTION_MOVE -> {
                    val endX = ev.x.toInt()
                    val endY = ev.y.toInt()
                    val disX = abs((endX - startX).toDouble())
                    val disY = abs((endY - startY).toDouble())
                    if (orientation == LinearLayoutManager.HORIZONTAL) {
                        if (disX > disY) {
                            parentSwiperScrollFrame?.requestDisallowInterceptTouchEvent(true)
                        } else {
                            parentSwiperScrollFrame?.requestDisallowInterceptTouchEvent(false)
                        }

                    } else {
                        if (disY > disX) {
                            parentSwiperScrollFrame?.requestDisallowInterceptTouchEvent(true)
                        } else {
                            parentSwiperScrollFrame?.requestDisallowInterceptTouchEvent(false)
                        }
                    }
                }

                MotionEvent.ACTION_CANCEL -> {
                    parentSwiperScrollFrame?.requestDisallowInterceptTouchEvent(false)
                }

                MotionEvent.ACTION_UP -> {
                    parentSwiperScrollFrame?.requestDisallowInterceptTouchEvent(false)
                }

                else -> {}
            }
        }
        
        // 手势分发器消费了事件时不再向下分发
       if (mGestureDispatcher != null && mGestureDispatcher!!.dispatchPointerEvent(ev)) {
           // Reached only when the dispatcher consumed the pointer event. super is skipped, so
           // children and the list's own scrolling never see it, and the hover class dispatch
           // below does not run.
           return false
       }

        val handled = super.dispatchTouchEvent(ev)
        // Hover class dispatch runs after normal dispatch, whether or not the event was handled.
        mGestureDispatcher?.dispatchHoverClass(ev)
        return handled
    }

    override fun dispatchNestedPreScroll(dx: Int, dy: Int, consumed: IntArray?, offsetInWindow: IntArray?, type: Int): Boolean {
        // 禁止滚动时吞掉嵌套滚动的全部位移
        if (!isScrollable() && consumed != null) {
            // Returning true with both components consumed leaves no delta for this list. When
            // consumed is null, the call falls through to super even while scrolling is disabled.
            consumed[0] = dx
            consumed[1] = dy
            return true
        }
        return super.dispatchNestedPreScroll(dx, dy, consumed, offsetInWindow, type)
    }


    /**
     * 滚动回起始位置
     */
    public override fun stopScrolling() {
        // Scrolls back by exactly the current offset on the active axis. For example, a vertical
        // offset of 480 gives smoothScrollBy(0, -480), followed by a posted relayout.
        if (ScrollDirectionUtil.isHorizontal(this)) {
            smoothScrollBy(-this.getContentOffsetX(), 0)
        } else {
            smoothScrollBy(0, -this.getContentOffsetY())
        }
        relayoutPosted()
    }

    fun initScrollbars() {
        // Uses overlay scrollbars, then calls View's non-public initializeScrollbars with a null
        // TypedArray through reflection. Any reflection failure is printed and ignored, so
        // construction continues.
        setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY)
        // Call initializeScrollbars(TypedArray) via reflection, passing null
        try {
            val initMethod = View::class.java.getDeclaredMethod("initializeScrollbars", android.content.res.TypedArray::class.java)
            initMethod.isAccessible = true
            initMethod.invoke(this, null as Any?)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun getContentOffsetX(): Int {
        // RecyclerView delegates these offset computations to its layout manager; the cross axis
        // always reports 0.
        if (ScrollDirectionUtil.isHorizontal(this)) {
            // RecyclerView 使用 ScrollOffset 而不是 ScrollX
            return computeHorizontalScrollOffset()
        } else {
           return 0;
        }
    }

    override fun getContentOffsetY(): Int {
        if (ScrollDirectionUtil.isVertical(this)) {
            return computeVerticalScrollOffset()
        } else {
            return 0
        }
    }

    override fun getNodeId(): String {
        return recyclerId
    }

    override fun getOrientation(): Int {
        return this.orientation
    }

    public override fun setEnableScroll(enableScroll: Boolean) {
        this.enableScroll = enableScroll
    }

    override fun isScrollable(): Boolean {
        return this.enableScroll
    }

    override fun getScrollHeight(): Int {
       // Along the list axis this is the full scroll range; across it, the view's own height is
       // returned. getScrollWidth mirrors this for the horizontal axis.
       return if(this.orientation == LinearLayoutManager.VERTICAL){
           computeVerticalScrollRange()
        }else{
            this.height
        }
    }

    override fun getScrollWidth(): Int {
        return if(this.orientation == LinearLayoutManager.HORIZONTAL){
            computeHorizontalScrollRange()
        }else{
            this.width
        }
    }

    fun getTAG(): String {
       return TAG
    }

    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        // The focus helper sees key-down events before normal dispatch; initView creates the
        // helper whenever focusHelperEnabled is true.
        if(event.action == KeyEvent.ACTION_DOWN && focusHelperEnabled){
            focusHelper!!.onKeyDown(event.keyCode)
        }
        return super.dispatchKeyEvent(event)
    }

    override fun focusSearch(focused: View, direction: Int): View? {
        // The helper's choice wins, and a null answer falls back to the default search;
        // requestChildRectangleOnScreen and getChildDrawingOrder below follow the same pattern.
        if(focusHelperEnabled){
            var nextView: View? = focusHelper?.focusSearch(focused, direction)
            if(nextView !=null){
                return nextView;
            }else{
                return super.focusSearch(focused, direction);
            }
        }else{
            return super.focusSearch(focused, direction)
        }
    }

    override fun setAdapter(adapter: Adapter<out ViewHolder?>?) {
        // Keeps the adapter typed as RecyclerListAdapter so getAdapter can return the narrower
        // type. The cast throws for any other adapter, and null stays null.
        recyclerAdapter = adapter as RecyclerListAdapter<*>?
        super.setAdapter(adapter)
    }

    fun relayoutPosted() {
        // Defers the forced layout to the message queue instead of laying out inside the current
        // call.
        this.post {
            Companion.layoutNow(this)
        }
    }

    override fun requestChildFocus(child: View, focused: View) {
        super.requestChildFocus(child, focused)
        if (focusHelperEnabled) {
            focusHelper?.requestChildFocus(child, focused)
        }
    }

    override fun requestChildRectangleOnScreen(child: View, rect: Rect, immediate: Boolean): Boolean {
        if(focusHelperEnabled){
            var returnValue: Boolean? = focusHelper?.requestChildRectangleOnScreen(child, rect, immediate)
            if(returnValue == null){
                return super.requestChildRectangleOnScreen(child, rect, immediate)
            }else{
                return returnValue
            }
        }else{
            return super.requestChildRectangleOnScreen(child, rect, immediate)
        }

    }

    override fun getChildDrawingOrder(childCount: Int, i: Int): Int {
       if(focusHelperEnabled) {
            var order: Int? =  focusHelper?.getChildDrawingOrder(childCount, i);
            if (order == null) {
                return super.getChildDrawingOrder(childCount, i);
            } else {
                return order;
            }
        } else {
            return super.getChildDrawingOrder(childCount, i);
        }

    }

    override fun fling(velocityX: Int, velocityY: Int): Boolean {
        // With scrolling disabled, fling reports that it did nothing and starts no fling.
        if (!isScrollable()){
            return  false
        }
        return super.fling(velocityX,velocityY)
    }

    fun setOrientation(orientation: Int) {
        // Switching installs a new UniLinearLayoutManager and saves the offset of the old axis in
        // pendingScrollOffset. flushPendingScroll applies it on the new axis after the next data
        // change; for example, a saved 300 becomes scrollToContentOffset(300, 0) once the list is
        // horizontal. Passing the current orientation does nothing.
        if (orientation == this.orientation) {
            return
        }
        this.orientation = orientation
        val linearLayoutManager = UniLinearLayoutManager(this.context)
        if (orientation == LinearLayoutManager.HORIZONTAL) {
            linearLayoutManager.orientation = LinearLayoutManager.HORIZONTAL
            pendingScrollOffset = getContentOffsetY()
        } else {
            linearLayoutManager.orientation = LinearLayoutManager.VERTICAL
            pendingScrollOffset = getContentOffsetX()
        }
        this.layoutManager = linearLayoutManager
        getAdapter()?.notifyDataSetChanged()
    }
    fun updateSticky() {
        stickyHeaderManager?.refresh()
    }
    /**
     * Full-size frame params, used to fill a sticky proxy with its content view.
     */
    fun createLayoutParams(): FrameLayout.LayoutParams {
        return  FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.MATCH_PARENT
        )
    }

    override fun dispatchDraw(canvas: Canvas) {
        // The clip is applied before super, so every child is drawn inside it.
        dispatchOverflowDraw(canvas)
        super.dispatchDraw(canvas)
    }

    /**
     * Returns the adapter recorded in setAdapter, typed as RecyclerListAdapter.
     */
    override fun getAdapter(): RecyclerListAdapter<*>? {
       return recyclerAdapter
    }

    fun initView(component: BasicContainerComponent, orientation: Int) {
        // Base initialization with the page and component ids runs first. The layout manager, the
        // orientation field and the adapter follow. A null item animator turns off change
        // animations, and up to 8 off-screen holders are cached. After this, setOrientation with
        // the same orientation is a no-op.
        initRecyclerViewBase(component.proxy.pageId,component.id,this)
        //设置LayoutManager
        val linearLayoutManager = UniLinearLayoutManager(context)
        if (orientation == LinearLayoutManager.HORIZONTAL) {
            linearLayoutManager.orientation = LinearLayoutManager.HORIZONTAL
        }
        this.layoutManager = linearLayoutManager
        //设置Adapter
        this.itemAnimator = null
        this.orientation = orientation
        val adapter = RecyclerListAdapter(this,component)
        recyclerAdapter = adapter
        setAdapter(adapter)
        setItemViewCacheSize(8)
        if(focusHelperEnabled){
            focusHelper = ListFocusHelper(this)
            setFocusableInTouchMode(true)
        }
    }

    override fun getInnerView(): RecyclerView  = this

    fun onDataChanged(insertedPositionList: List<*>, removePositionList: List<*>, rangeChangedPositionArray: List<*>) {
        // The position lists are not read: every change triggers a full notifyDataSetChanged. The
        // synchronous dispatchLayout lets flushPendingScroll see laid-out children in the same
        // call. Sticky headers are then updated with the view's scrollX and scrollY.
        nodeCount = adapter!!.getTotalCount()
        recyclerAdapter?.notifyDataSetChanged();
        if(focusHelperEnabled){
            focusHelper?.onDataChanged()
        }
        dispatchLayout()
        flushPendingScroll()
        stickyHeaderManager?.onScrolled(this, scrollX, scrollY)
    }

    override fun scrollWithDuration(xIndex: Int, yIndex: Int, animated: Boolean, duration: Int) {
        var isHorizontal : Boolean = ScrollDirectionUtil.isHorizontal(this);
        // The target pixel offset is the sum of item sizes before the index, minus the current
        // offset. For example, heights 100, 120 and 80 with index 3 give 300, and a current offset
        // of 50 scrolls by 250. Non-animated requests use a 1 ms duration.
        var indexPosition: Int = this.toIndex(if(isHorizontal) xIndex else yIndex);
        var xOffset : Int = 0;
        var yOffset : Int = 0;
        if (isHorizontal) {
            xOffset  = this.computeItemOffset(indexPosition) - computeHorizontalScrollOffset();
        } else {
            yOffset  = this.computeItemOffset(indexPosition) - this.computeVerticalScrollOffset();
        }
        if (animated) {
            this.smoothScrollTo(xOffset, yOffset, duration);
        } else {
            this.smoothScrollTo(xOffset, yOffset,1);
        }
        this.relayoutPosted();
    }

    override fun scrollToContentOffset(xOffset: Float, yOffset: Float, animated: Boolean,callback: (() -> Unit)?) {
        // Returns without running the callback while nodeCount differs from the adapter's total.
        if(!this.isAllItemsLoaded()) {
            return;
        }
        this.stopScroll();
        val xPixels = (xOffset.toInt() - getContentOffsetX())
        val yPixels = (yOffset.toInt() - getContentOffsetY())
        if (animated) {
            // Duration comes from the larger of the two deltas. The callback fires after that
            // fixed delay, not when the scroll actually ends. Without animation, scrollBy moves at
            // once and the callback runs synchronously.
            var duration: Int  = UniUtil.calculateAnimationTime(max(abs(xPixels),abs(yPixels)), 200).toInt()
            this.smoothScrollTo(xPixels, yPixels, duration);
            if (callback != null) {
                postDelayed({
                    runCallback(callback)
                }, duration.toLong())
            }
        } else {
            scrollBy(xPixels,yPixels)
            callback?.invoke()
        }
    }

    override fun setScrollLeft(left: Float, animated: Boolean, callback: (() -> Unit)?) {
        // The other axis is passed its current offset, so its delta is zero.
        this.scrollToContentOffset(left,getContentOffsetY().toFloat() , animated,callback);
    }

    override fun setScrollTop(top: Float, animated: Boolean, callback: (() -> Unit)?) {
        this.scrollToContentOffset(getContentOffsetX().toFloat(), top , animated,callback);
    }

    fun isAllItemsLoaded(): Boolean {
        // True once the count captured at the last data change equals the adapter's current total.
        return (this.nodeCount == this.adapter!!.getTotalCount());
    }

    fun computeItemOffset(index : Int): Int {
        // Sums the sizes of items 0 to index-1, using heights for a vertical list and widths
        // otherwise. An index of 0 or less gives 0, and the cost grows linearly with the index.
        var offset : Int = 0;
        var isVertical : Boolean = ScrollDirectionUtil.isVertical(this);
        for(i in 0 until index){
            if (isVertical) {
                offset += this.recyclerAdapter!!.getItemHeight(i);
            } else {
                offset += this.recyclerAdapter!!.getItemWidth(i);
            }
        }
        return offset;
    }

    fun smoothScrollTo(xOffset : Int,yOffset : Int,duration : Int) {
        // Takes pixel deltas, not absolute targets. A zero delta returns with no relayout, and
        // duration 0 uses the default smooth-scroll speed. Otherwise the scroll runs only when
        // didStructureChange is false.
        if (xOffset == 0 && yOffset == 0) {
            return;
        }
        if (duration == 0) {
            this.smoothScrollBy(xOffset, yOffset);
            this.relayoutPosted();
            return;
        }
        if (!this.didStructureChange()) {
            this.smoothScrollBy(xOffset, yOffset, duration);
            this.relayoutPosted();
        }
    }

    fun setStickyHeader(enable: Boolean, headerHost: StickyHeaderHost) {
        // The manager is created once, on the first enable, and registered as a scroll listener;
        // disabling unregisters it. Enabling needs the adapter set by initView.
        stickyEnable = enable
        if (enable) {
            if (stickyHeaderManager == null) {
                stickyHeaderManager = StickyHeaderManager(this, recyclerAdapter!!, headerHost)
                addOnScrollListener(stickyHeaderManager!!)
            }
        } else {
            stickyHeaderManager?.let {
                removeOnScrollListener(it)
            }
            stickyHeaderManager = null
        }
    }

    fun isSameNode(aboundHeader: UniRecyclerViewHolder, viewHolder: UniRecyclerViewHolder): Boolean {
        // True only when both holders have nodes with equal ids.
        return viewHolder.node != null && aboundHeader.node != null && viewHolder.node!!.get__id() == aboundHeader.node!!.get__id()
    }

    fun createStickyProxy(context: Context, renderView: View?): ViewGroup? {
        // Wraps the render view in a sticky proxy filling its whole frame.
        val proxy = UniStickyProxyView(context)
        proxy.addContentView(renderView, createLayoutParams())
        return proxy
    }



    /**
     * Only a positive value is applied, and it is cleared once it has been handed to
     * scrollToContentOffset.
     */
    private var pendingScrollOffset = 0;
    fun flushPendingScroll() {
        // Waits for both data and laid-out children; otherwise the offset is kept for a later
        // call.
        if (nodeCount > 0 && childCount > 0) {
            if (pendingScrollOffset > 0) {
                if (orientation == LinearLayoutManager.HORIZONTAL) {
                    scrollToContentOffset(pendingScrollOffset.toFloat(), 0F, false, null)
                } else {
                    scrollToContentOffset(0F, pendingScrollOffset.toFloat(), false, null)
                }
                pendingScrollOffset = 0
            }
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // The search starts at the direct parent, counted as depth 1.
        parentSwiperScrollFrame = findSwiperScrollFrame(parent, 1)
    }

    fun findSwiperScrollFrame(parent: ViewParent, depth: Int): ViewGroup? {
        // Checks the direct parent and up to three further ancestors, four levels in all; at depth
        // 4 a non-swiper ends the search with null.
        if (parent is SwiperScrollFrame) {
            return parent
        }
        if (depth > 3) {
            return null
        }
        return findSwiperScrollFrame(parent.parent, depth + 1)
    }



    override fun onViewAbound(viewHolder: ICustomItemViewHolder) {
          // Only nodes that exist and are not destroyed are forwarded to the adapter.
          if (viewHolder.node!=null && !viewHolder.node!!.isDestroy()) {
            this.adapter!!.onNodeAbound(viewHolder.node!!);
        }
    }



    override fun updateData(insertedPositionList: List<*>, removePositionList: List<*>, rangeChangedPositionArray: List<*>) {
       // The interface entry for data updates; all work happens in onDataChanged.
       onDataChanged(insertedPositionList,removePositionList,rangeChangedPositionArray)
    }

    fun toIndex(i: Int): Int {
        // Identity mapping: a scroll index is used as the item position unchanged.
        return i
    }

    override val implView: ViewGroup get() = this
    override fun toString(): String {
        // Reports the node count and the base class's state info.
        return "UniRecyclerView{" +
                "nodeCount:$nodeCount,state:${getStateInfo()}" +
                "}"
    }
}
