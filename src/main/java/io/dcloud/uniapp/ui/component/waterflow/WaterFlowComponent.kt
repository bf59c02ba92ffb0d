/*
 * Builds a vertical waterfall (masonry) list, optionally wrapped in a bouncing pull-to-refresh
 * layout, and keeps its layout settings in step with attribute updates. initComponentView reads
 * the starting column count, gaps and padding from the component data, then creates the list view,
 * configures it and attaches the scroll listener. setAttrProperty only records changed layout
 * values and raises waterFlowReset. updateComponentAttrs then applies all of them in one
 * updateLayout call. Data changes reach the view through notifyItemSetChanged, and
 * postNotifyDataSetChanged merges bursts of requests into a single delayed run.
 */
package io.dcloud.uniapp.ui.component.waterflow

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.view.animation.DecelerateInterpolator
import androidx.recyclerview.widget.RecyclerView
import com.custom.smart.refresh.layout.SmartRefreshLayout
import io.dcloud.px.WaterFlowComponentData
import io.dcloud.uniapp.appframe.PageProxy
import io.dcloud.uniapp.ui.component.BasicRecyclerViewComponent
import io.dcloud.uniapp.ui.component.IComponentData
import io.dcloud.uniapp.ui.view.list.ScrollableListView
import io.dcloud.uniapp.ui.view.list.UniRecyclerViewOnScrollListener
import io.dcloud.uniapp.ui.view.refresh.wrapper.BounceSmartRecyclerView
import io.dcloud.uniapp.ui.view.waterflow.UniWaterFlowView
import io.dcloud.uniapp.util.UniUtil
import io.dcloud.uts.Map

class WaterFlowComponent : BasicRecyclerViewComponent {

    constructor(
        proxy: PageProxy, componentData: IComponentData
    ) : super(
        proxy, componentData
    ) {
        // If the component data is any other IComponentData type, this cast throws
        // ClassCastException and construction fails.
        waterFlowComponentData = componentData as WaterFlowComponentData
    }

    /**
     * 横向上item数量
     */
    private var crossAxisCount: Int = 2

    /**
     * 流式布局左右缝隙
     */
    private var crossAxisGap = 0f

    /**
     * 流式布局上下缝隙
     */
    private var mainAxisGap = 0f

    /**
     * waterflow padding
     */
    private var padding = floatArrayOf(0f, 0f, 0f, 0f)

    /**
     * No code in this class changes this value; it is passed as is to configure and updateLayout.
     */
    private var gridViewType = "masonry"

    private var waterFlowComponentData: WaterFlowComponentData

    private var realView: UniWaterFlowView? = null

    /**
     * Set by setAttrProperty when a layout value really changes, and cleared only after
     * updateComponentAttrs has pushed the new layout to the view.
     */
    private var waterFlowReset = false
    /**
     * True while a delayed notify is queued, so repeated requests do not queue more runs.
     */
    private var isPostNotifyDataSetChanged = false
    private var scrollListener: UniRecyclerViewOnScrollListener? = null
    /**
     * initComponentView sets orientation to VERTICAL before calling this, so the vertical scroll
     * bar is the one enabled.
     */
    private fun createWaterFlowView(context: Context): UniWaterFlowView {
        val view = UniWaterFlowView(context, id)
        if (orientation == RecyclerView.VERTICAL) {
            view.isVerticalScrollBarEnabled = true
        } else {
            view.isHorizontalScrollBarEnabled = true
        }
        view.overScrollMode = View.OVER_SCROLL_ALWAYS
        return view
    }

    private var scrollDirection: String? = null

    /**
     * The scroll range is updated before the batched insert, remove and change positions are
     * handed over. The arrays are then cleared so the next batch starts empty.
     */
    private fun notifyItemSetChanged() {
        updateWaterFlowVerticalScrollRange()
        recyclerView?.updateData(insertedPositionArray, removePositionArray, rangeChangedPositionArray)
        clearModifyPositionArray()
    }

    fun updateWaterFlowVerticalScrollRange() {
        getRealView()?.waterFlowVerticalScrollRange = waterFlowComponentData.getVerticalScrollRange()
    }

    override fun getRecyclerView(): ScrollableListView? {
        return realView
    }

    override fun getScrollListener(): UniRecyclerViewOnScrollListener? {
        return scrollListener
    }

    /**
     * Flushes any positions gathered while the first render was in progress.
     */
    override fun onRenderFinish() {
        super.onRenderFinish()
        notifyItemSetChanged()
    }

    override fun postNotifyDataSetChanged() {
        if (!isPostNotifyDataSetChanged) {
            isPostNotifyDataSetChanged = true
            // For example, three calls made within 16 ms queue only one runnable. The flag is
            // reset after that run, so a later call queues a new one.
            getRealView()?.postDelayed(Runnable {
                notifyItemSetChanged()
                isPostNotifyDataSetChanged = false
            }, 16L) // 一帧时间
        }
    }

    override fun scrollToTop() {
        getRealView()?.stopScrolling()
    }

    override fun setAttrProperty(key: String?, value: Any?): Boolean {
        when (key) {
            "crossAxisCount" -> {
                // A non-positive value, or the current count, leaves the layout untouched. The key
                // is still reported as handled, so the superclass never sees it.
                val newCrossAxisCount = UniUtil.getInt(value, crossAxisCount)
                if (newCrossAxisCount > 0 && newCrossAxisCount != crossAxisCount) {
                    crossAxisCount = newCrossAxisCount
                    waterFlowReset = true
                }
                return true
            }

            "padding" -> {
                // A value that is not a FloatArray is ignored. A new array is kept by reference,
                // not copied.
                val paddingArray = value as? FloatArray
                if (paddingArray != null && !padding.contentEquals(paddingArray)) {
                    padding = paddingArray
                    waterFlowReset = true
                }
                return true
            }

            "crossAxisGap" -> {
                // Uses exact float comparison, so any numeric difference triggers a relayout.
                val newCrossAxisGap = UniUtil.getFloat(value, crossAxisGap)
                if (newCrossAxisGap != crossAxisGap) {
                    crossAxisGap = newCrossAxisGap
                    waterFlowReset = true
                }
                return true
            }

            "mainAxisGap" -> {
                val newMainAxisGap = UniUtil.getFloat(value, mainAxisGap)
                if (newMainAxisGap != mainAxisGap) {
                    mainAxisGap = newMainAxisGap
                    waterFlowReset = true
                }
                return true
            }

            else -> return super.setAttrProperty(key, value)
        }
    }

    override fun setCustomNestedScroll(isNested: Boolean) {
        getRealView()?.setCustomNestedScroll(isNested)
    }

    override fun setScrollListener(scrollListener: UniRecyclerViewOnScrollListener?) {
        this.scrollListener = scrollListener
    }

    override fun updateComponentAttrs(attrs: Map<String, Any?>) {
        super.updateComponentAttrs(attrs)
        // Runs after the superclass has processed every attribute, so several changed layout
        // values cost one updateLayout call.
        if (waterFlowReset) {
            getRealView()?.updateLayout(
                orientation,
                gridViewType,
                crossAxisCount,
                mainAxisGap,
                crossAxisGap,
                padding
            )
            waterFlowReset = false
        }
    }

    override fun getRealView(): UniWaterFlowView? {
        return realView
    }

    override fun initComponentView(context: Context): ViewGroup {
        scrollDirection = waterFlowComponentData.getScrollDirection()
        // Orientation is always vertical whatever scrollDirection says; scrollDirection only
        // matters below, where "none" disables scrolling.
        orientation = RecyclerView.VERTICAL
        crossAxisCount = waterFlowComponentData.getCrossAxisCount(crossAxisCount)
        mainAxisGap = waterFlowComponentData.getMainAxisGap(mainAxisGap)
        crossAxisGap = waterFlowComponentData.getCrossAxisGap(crossAxisGap)
        padding = waterFlowComponentData.getPadding()
        // Whether the list is wrapped depends only on the key being present. The inherited
        // refresherEnabled value then decides if refresh is actually on.
        val containRefresh = attrs.containsKey("refresherEnabled")
        // The listener must exist before this point, because both branches attach it with a
        // non-null assertion.
        setScrollListener(UniRecyclerViewOnScrollListener(this))
        val recyclerView = createWaterFlowView(context)
        val group: ViewGroup
        if (containRefresh) {
            val wrapper: SmartRefreshLayout = BounceSmartRecyclerView(context, id, recyclerView, orientation)
            recyclerView.configure(
                this,
                orientation,
                gridViewType,
                crossAxisCount,
                mainAxisGap,
                crossAxisGap,
                padding
            )

            recyclerView.addOnScrollListener(scrollListener!!)
            wrapper.setEnableRefresh(refresherEnabled)
            // Over-scroll drag and bounce are enabled only when refresh is on.
            if (refresherEnabled) {
                wrapper.setEnableOverScrollDrag(true)
                wrapper.setEnableOverScrollBounce(true)
            }
            wrapper.setDragRate(1f);
            wrapper.setReboundDuration(550);
            wrapper.setReboundInterpolator(DecelerateInterpolator(1.3f));
            // realView always holds the inner list, while the returned group is the outer view,
            // which here is the wrapper.
            realView = recyclerView
            group = wrapper
        } else {
            recyclerView.configure(
                this,
                orientation,
                gridViewType,
                crossAxisCount,
                mainAxisGap,
                crossAxisGap,
                padding
            )

            recyclerView.addOnScrollListener(scrollListener!!)
            realView = recyclerView
            group = recyclerView
        }

        if (scrollDirection == "none") {
            realView?.setEnableScroll(false)
        }
        // This component supplies the order in which the list draws its children.
        realView?.setChildDrawingOrderCallback(this)
        return group
    }

}
