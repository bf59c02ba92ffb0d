/*
 * Builds the list-view component on a UniRecyclerView, wrapping it in a BounceSmartRecyclerView
 * when refresher or sticky-header support is needed. realView holds the inner recycler, while the
 * host view is either that recycler or the wrapper, so item work goes through realView.
 * initComponentView fixes orientation from the scroller data, and later direction attributes
 * recompute it through setListOrientation. onRenderStart and onRenderFinish bracket each render
 * batch, pass the collected inserted, removed and changed positions to the recycler, and wrap it
 * afterwards if sticky is turned on. postNotifyDataSetChanged folds repeated update requests into
 * one delayed update.
 */
package io.dcloud.uniapp.ui.component.list

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.view.ViewParent
import android.view.animation.DecelerateInterpolator
import androidx.recyclerview.widget.RecyclerView
import io.dcloud.px.ScrollerComponentData
import io.dcloud.uniapp.appframe.PageProxy
import io.dcloud.uniapp.ui.component.BasicRecyclerViewComponent
import io.dcloud.uniapp.ui.component.IComponentData
import io.dcloud.uniapp.ui.view.list.ListRecyclerView
import io.dcloud.uniapp.ui.view.list.UniRecyclerView
import io.dcloud.uniapp.ui.view.list.UniRecyclerViewOnScrollListener
import io.dcloud.uniapp.ui.view.refresh.wrapper.BounceSmartRecyclerView
import io.dcloud.uniapp.util.UniUtil

class ListViewComponent constructor(proxy: PageProxy, componentData: IComponentData) :
    BasicRecyclerViewComponent(proxy, componentData) {

    /**
     * The inner UniRecyclerView, whether or not it is wrapped; null before initComponentView and
     * after destroy.
     */
    private var realView: UniRecyclerView? = null

    /**
     * Last direction string: "horizontal", "none", or any other value, which setListOrientation
     * treats as vertical.
     */
    private var scrollDirection: String? = null

    /**
     * Created in initComponentView before the recycler is built, then added to it; cleared in
     * destroy.
     */
    private var scrollListener: UniRecyclerViewOnScrollListener? = null

    override fun getScrollListener(): UniRecyclerViewOnScrollListener? {
        return scrollListener
    }

    override fun setScrollListener(scrollListener: UniRecyclerViewOnScrollListener?) {
        this.scrollListener = scrollListener
    }

    override fun getRealView(): UniRecyclerView? {
        return realView
    }

    /**
     * Same object as getRealView, typed as ListRecyclerView for the base class's list operations.
     */
    override fun getRecyclerView(): ListRecyclerView? {
        return realView
    }

    /**
     * Only the scroll bar on the current orientation's axis is turned on, so the orientation must
     * already be set when this runs.
     */
    private fun getRecyclerView(context: Context): UniRecyclerView {
        val recyclerView = UniRecyclerView(context, getId())

        if (getOrientation() == RecyclerView.VERTICAL) {
            recyclerView.setVerticalScrollBarEnabled(true)
        } else {
            recyclerView.setHorizontalScrollBarEnabled(true)
        }
        recyclerView.setOverScrollMode(View.OVER_SCROLL_ALWAYS)
        return recyclerView
    }

    override fun initComponentView(context: Context): ViewGroup {
        val scrollerAttr = (getComponentData() as ScrollerComponentData)
        scrollDirection = scrollerAttr.scrollDirection
        // Orientation is set first because getRecyclerView and the wrapper below both read
        // getOrientation.
        setOrientation(scrollerAttr.toOrientation(scrollDirection))

        // sticky-header: 吸顶功能
        val sticky = scrollerAttr.sticky

        // refresher-enabled属性
        var useRefresherMode = attrs.containsKey("refresherEnabled") || sticky
        // Must be set before the recycler is built, since both branches below add it with a
        // non-null assertion.
        setScrollListener(UniRecyclerViewOnScrollListener(this))

        // 原生RecyclerView滑动效果添加刷新功能
        val recyclerView = getRecyclerView(context)
        var group: ViewGroup = recyclerView
        // Wrapping happens when the refresherEnabled key is present at all, even with a false
        // value, or when sticky is on. Refresh itself is enabled only when refresherEnabled is
        // true.
        if (useRefresherMode) {
            // 替换BounceView后的ListView，同时要对组件自行处理bounce属性
            val smartRecyclerView =
                BounceSmartRecyclerView(context, getId(), recyclerView, getOrientation())

            smartRecyclerView.setShouldSticky(sticky)
            recyclerView.initView(this, getOrientation())
            recyclerView.addOnScrollListener(getScrollListener()!!)
            smartRecyclerView.setEnableRefresh(refresherEnabled)
            if (refresherEnabled) {
                smartRecyclerView.setEnableOverScrollDrag(true)
                smartRecyclerView.setEnableOverScrollBounce(true)
            }
            // These drag and rebound settings (rate 1.0, 550 ms, deceleration factor 1.3) are
            // repeated in wrapInBounceSmartRecyclerView. Keep both in step.
            smartRecyclerView.setDragRate(1.0f)
            smartRecyclerView.setReboundDuration(550)
            smartRecyclerView.setReboundInterpolator(DecelerateInterpolator(1.3f))
            // realView stays the inner recycler, while the wrapper is what gets returned as the
            // component view.
            realView = recyclerView
            recyclerView.setStickyHeader(sticky, smartRecyclerView)
            group = smartRecyclerView
        } else {
            recyclerView.initView(this, getOrientation())
            recyclerView.addOnScrollListener(getScrollListener()!!)
            realView = recyclerView
        }
        // "none" keeps the layout orientation but stops user scrolling.
        if (scrollDirection == "none") {
            this.realView?.setEnableScroll(false)
        }
        this.realView?.setChildDrawingOrderCallback(this)
        return group
    }

    /**
     * "horizontal" and every other value except "none" enable scrolling, force the matching
     * orientation and re-apply rebound. The orientation is pushed to the view only when it
     * actually changed. "none" only disables scrolling. Scroll bars are re-initialised in every
     * branch, and nothing happens before realView exists.
     */
    private fun setListOrientation() {
        realView?.let {
            if (scrollDirection == "horizontal") {
                it.setEnableScroll(true)
                if (getOrientation() != RecyclerView.HORIZONTAL) {
                    setOrientation(RecyclerView.HORIZONTAL)
                    it.setOrientation(getOrientation())
                }
                // 设置listView的rebound属性
                setRebound(getRebound())
            } else if (scrollDirection == "none") {
                it.setEnableScroll(false)
            } else {
                it.setEnableScroll(true)
                if (getOrientation() != RecyclerView.VERTICAL) {
                    setOrientation(RecyclerView.VERTICAL)
                    it.setOrientation(getOrientation())
                }
                // 设置listView的rebound属性
                setRebound(getRebound())
            }
            initScrollBar()
        }
    }

    override fun setAttrProperty(key: String?, value: Any?): Boolean {
        when (key) {
            "direction" -> {
                scrollDirection = UniUtil.getString(value)
                setListOrientation()
                return true
            }
            "scrollX" -> {
                // scrollX and scrollY ignore their own value and re-read the direction already
                // derived in the component data.
                scrollDirection = (getComponentData() as ScrollerComponentData).scrollDirection
                setListOrientation()
                return true
            }
            "scrollY" -> {
                scrollDirection = (getComponentData() as ScrollerComponentData).scrollDirection
                setListOrientation()
                return true
            }
        }
        return super.setAttrProperty(key, value)
    }

    override fun onRenderStart() {
        super.onRenderStart()
        // Paired with onBatchComplete in onRenderFinish.
        getRealView()?.onBatchStart()
    }

    override fun onRenderFinish() {
        super.onRenderFinish()

        getRealView()?.let {
            val sticky: Boolean? =
                (getComponentData() as? ScrollerComponentData)?.sticky
            // A null or false sticky leaves the current view structure as it is; only turning
            // sticky on is handled here.
            if (sticky == true) {
                // sticky never used or sticky proerty updated
                if (hostView !is BounceSmartRecyclerView) {
                    // Sticky is on but a plain recycler was built, so it is wrapped in place.
                    wrapInBounceSmartRecyclerView(it.context, it, sticky)
                } else if (hostView is BounceSmartRecyclerView) {
                    getRealView()?.let {
                        // An existing wrapper built without sticky only gets sticky enabled and is
                        // not rebuilt.
                        if (!it.stickyEnable) {
                            val smartRecyclerView = hostView as BounceSmartRecyclerView
                            smartRecyclerView.setShouldSticky(sticky)
                            getRealView()?.setStickyHeader(sticky, smartRecyclerView)
                        }
                    }
                }
            }
            // Runs on every render finish while realView exists, whatever sticky is, and passes
            // the positions collected during the batch.
            getRealView()?.let {
                it.onBatchComplete()
                it.onDataChanged(insertedPositionArray, removePositionArray, rangeChangedPositionArray)
            }
        }
    }

    /**
     * Swaps a plain recycler for a wrapper at runtime. The recycler is detached from its parent,
     * keeping its layout params, and is wrapped; the wrapper is then added to that parent with the
     * same params. mHostView is replaced so that later host view calls reach the wrapper. addView
     * with params appends the wrapper after the parent's other children. With no parent, the
     * wrapper is built but not attached.
     */
    private fun wrapInBounceSmartRecyclerView(
        context: Context,
        recyclerView: UniRecyclerView,
        shouldSticky: Boolean
    ) {
        var recyclerParams: ViewGroup.LayoutParams? = null
        var parent: ViewParent? = recyclerView.getParent()
        if (parent != null) {
            recyclerParams = recyclerView.getLayoutParams()
            (parent as? ViewGroup?)?.removeView(recyclerView)
        }
        // 设置为sticky模式
        val refreshView = BounceSmartRecyclerView(
            context,
            this@ListViewComponent.getId(),
            recyclerView,
            getOrientation()
        )
        refreshView.setShouldSticky(shouldSticky)
        refreshView.setEnableRefresh(refresherEnabled)
        if (refresherEnabled) {
            refreshView.setEnableOverScrollDrag(true)
            refreshView.setEnableOverScrollBounce(true)
        }
        refreshView.setDragRate(1.0f)
        refreshView.setReboundDuration(550)
        refreshView.setReboundInterpolator(DecelerateInterpolator(1.3f))
        this.realView = recyclerView
        this.mHostView = refreshView
        recyclerView.setStickyHeader(shouldSticky, refreshView)
        (parent as? ViewGroup)?.addView(refreshView, recyclerParams)
    }

    override fun postNotifyDataSetChanged() {
        // The flag folds every call made within the 16 ms delay into one updateData call. That
        // call uses the position arrays as they stand when the runnable runs, and the flag is
        // cleared only inside the runnable.
        if (!isPostNotifyDataSetChanged) {
            isPostNotifyDataSetChanged = true
            getRealView()?.postDelayed(Runnable {
                getRecyclerView()?.updateData(
                    insertedPositionArray,
                    removePositionArray,
                    rangeChangedPositionArray
                )
                isPostNotifyDataSetChanged = false
            }, 16)
        }
    }

    private var isPostNotifyDataSetChanged: Boolean = false

    override fun destroy() {
        // Base teardown runs first; then the recycler is released, dropped, and its scroll
        // listener reference cleared.
        super.destroy()
        realView?.release()
        realView = null
        setScrollListener(null)
    }

}
