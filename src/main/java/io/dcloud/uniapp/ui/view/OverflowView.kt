/*
 * Lets container views draw and take touches outside their bounds when overflow is "visible", and
 * clip themselves to a rounded or bordered shape when it is "hidden". For "visible",
 * updateOverflow turns off the parent's clipping and records the child in the parent's
 * weakOverflowChildren list. For "hidden", it restores the parent's clipping and drops that
 * record. clipOverflow applies the "hidden" shape at draw time. Touches enter through
 * dispatchOverflowTouchEvent, which first offers them to overflowing children via
 * consumeTouchEvent, then walks subviews top-down in coordinates shifted into each child's space.
 */
package io.dcloud.uniapp.ui.view

import android.graphics.Canvas
import android.graphics.Path
import android.graphics.Rect
import android.graphics.RectF
import android.os.Build
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.core.view.children
import io.dcloud.uniapp.ui.gesture.GestureObservable
import io.dcloud.uniapp.ui.view.scroller.ScrollableView
import io.dcloud.uniapp.util.LogUtils
import io.dcloud.uniapp.util.ViewUtils
import java.lang.ref.WeakReference

interface OverflowView {
    /**
     * A non-null overflow list routes the event through consumeTouchEvent first. The ||
     * short-circuits, so dispatchSubViews runs only when no overflowing child took the touch.
     */
    fun dispatchOverflowTouchEvent(ev: MotionEvent): Boolean {
        if (weakOverflowChildren != null) {
            if (consumeTouchEvent(ev) || dispatchSubViews(ev)) {
                return true
            }
        } else if (dispatchSubViews(ev)) {
            return true
        }
        return false
    }


    /**
     * Walks drawingOrderList from its end, so later entries get the event first. Only OverflowView
     * subviews are tried, and each recurses through its own dispatchOverflowTouchEvent. Every
     * shifted copy is recycled, whether or not it was handled. With no UniView or no drawing order
     * list, the result is false.
     */
    fun dispatchSubViews(ev: MotionEvent): Boolean {
        (implView as? UniView)?.drawingOrderManager.let {
            val subChildren = it?.drawingOrderList
            subChildren?.let { list ->
                for (i in list.indices.reversed()) {
                    val subView = list[i]
                    if (subView is OverflowView) {
                        val transformedEvent = transformTouchEvent(ev, subView)
                        if (subView.dispatchOverflowTouchEvent(transformedEvent)) {
                            transformedEvent.recycle()
                            return true
                        }
                        transformedEvent.recycle()
                    }
                }
            }
        }
        return false
    }

    /**
     * Moves the point into the target's coordinates by adding scroll minus position. For example,
     * with target x=100 and scrollX=0, a touch at 150 becomes 50. The returned event is a new
     * obtained copy, so the caller must recycle it.
     */
    fun transformTouchEvent(ev: MotionEvent, targetView: View): MotionEvent {
        val deltaX = (targetView.scrollX - targetView.x)
        val deltaY = (targetView.scrollY - targetView.y)
        val offsetEvent = MotionEvent.obtain(ev)
        offsetEvent.offsetLocation(deltaX, deltaY)

        return offsetEvent
    }

    /**
     * Works in two steps. Called with the defaults on the view itself, "visible" forwards to the
     * parent with skipSubViewOverflowApply=false and subView=this, and the parent changes its own
     * flags. "hidden" acts on the parent directly from the child's call.
     */
    fun updateOverflow(overflow: String, skipSubViewOverflowApply: Boolean = true, subView: ViewGroup? = null) {
        implView.apply {
            if (overflow == "visible") {
                // Checked on the child in the first call and on the parent in the forwarded call,
                // so both must allow overflow before anything changes.
                if (this@OverflowView.canOverflowVisible) {
                    if (skipSubViewOverflowApply) {
                        // Let the parent stop clipping and track this view as an overflowing child
                        (parent as? OverflowView)?.updateOverflow(
                            overflow = overflow, skipSubViewOverflowApply = false, subView = this
                        )
                    } else {
                        // These flags are set on the parent, so it stops cutting the child's
                        // drawing at its bounds and padding.
                        clipChildren = false
                        clipToPadding = false
                        if (subView != null) {
                            if (weakOverflowChildren == null) {
                                // The list is created lazily. Null means nothing is tracked, which
                                // makes dispatchOverflowTouchEvent skip consumeTouchEvent.
                                weakOverflowChildren = mutableListOf()
                            }
                            // A child is tracked once, however often it turns visible.
                            if (weakOverflowChildren?.none { it.get() == subView } == true) {
                                weakOverflowChildren?.add(WeakReference(subView))
                            }
                        }
                        invalidate()
                    }
                }
            } else if (overflow == "hidden") {
                (parent as? ViewGroup)?.let { parentView ->
                    if (parentView is OverflowView) {
                        // The parent clips again only when no other child still overflows it.
                        if (parentView.canOverflowVisible && parentView.weakOverflowChildren?.any { it.get() != null && it.get() != this } != true) {
                            // If the parent cannot overflow at all, its flags are left untouched
                            // here.
                            parentView.clipChildren = true
                            parentView.clipToPadding = true
                        }
                        // Cleared references are skipped, and the match for this view is removed.
                        var weakChildRefToRemove: WeakReference<ViewGroup>? = null
                        parentView.weakOverflowChildren?.forEach { subViewOverflowRef ->
                            subViewOverflowRef.get()?.let { subViewOverflow ->
                                if (subViewOverflow == this) {
                                    weakChildRefToRemove = subViewOverflowRef
                                }
                            }
                        }
                        parentView.weakOverflowChildren?.let { children ->
                            weakChildRefToRemove?.let { weakChildRef ->
                                children.remove(weakChildRef)
                            }
                        }
                        parentView.weakOverflowChildren?.let {
                            if (it.isEmpty()) {
                                // Dropping back to null once the list is empty makes touch
                                // dispatch take the plain subview path again.
                                parentView.weakOverflowChildren = null
                            }
                        }
                    } else {
                        // A parent that is not an OverflowView keeps no records, so it always
                        // clips again.
                        parentView.clipChildren = true
                        parentView.clipToPadding = true
                    }
                }
                invalidate()
            } else {
                // Any other value, including different letter case, is only logged, and nothing
                // changes.
                LogUtils.e("UniView", "setOverflow: Unknown overflow type =" + overflow)
            }
        }
    }

    /**
     * Canvas clips affect only what is drawn afterward, so this must run before the view's content
     * is drawn.
     */
    fun dispatchOverflowDraw(canvas: Canvas) = clipOverflow(canvas)

    private fun clipOverflow(canvas: Canvas) {
        implView.let { view ->
            if (this.overflow == "visible") {
                // Undoes the "hidden" branch: the cached path is emptied and scroll views stop
                // clipping to their outline.
                this.overflowPath?.rewind()
                if (view is ScrollableView) {
                    view.outlineProvider = null
                    view.clipToOutline = false
                }
            } else if (this.overflow == "hidden") {
                // A plain rectangular "hidden" without rounded corners or a border clip does no
                // clipping in this method.
                ViewUtils.getBorderDrawable(view)?.let { drawable ->
                    if (drawable.hasRoundedCorners() || drawable.hasBorderClip()) {
                        // Scroll containers clip through their outline where the platform supports the shape
                        if (view is ScrollableView && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R || drawable.isOutlineClipSupported())) {
                            view.outlineProvider = drawable.getClipOutlineProvider()
                            // The setter is called only when the flag is actually off.
                            if (!view.clipToOutline) {
                                view.clipToOutline = true
                            }
                        } else {
                            if (overflowRect == null) {
                                overflowRect = RectF()
                            }
                            // A plain view clips to its own size.
                            var layoutContentHeight = view.height.toFloat()
                            var layoutContentWidth =
                                view.width.toFloat()
                            if (view is ScrollableView) {
                                // Scroll views use their content size, so the path spans
                                // everything that can scroll into view. For example, a 300px-tall
                                // view with 900px of content gets a 0..900 rect.
                                layoutContentHeight = view.scrollHeight.toFloat()
                                layoutContentWidth = view.scrollWidth.toFloat()
                            }
                            overflowRect?.set(
                                0f,
                                0f,
                                layoutContentWidth,
                                layoutContentHeight
                            )
                            if (overflowPath == null) {
                                overflowPath = Path()
                            }
                            overflowPath?.rewind()
                            overflowPath?.let {
                                // overflowRect was assigned just above, so the non-null assertion
                                // holds. The path is rebuilt from scratch on each draw.
                                drawable.buildClipPath(overflowRect!!, it)
                                canvas.clipPath(it)
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Handles touches that land on the part of a tracked child's content lying outside that child.
     * The first group that yields a target gets the event, and later groups are not tried.
     */
    fun consumeTouchEvent(ev: MotionEvent): Boolean {
        weakOverflowChildren?.let { weakChildren ->
            // Topmost overflowing children first
            val strongChildren = weakChildren.map { it.get() }.reversed()
                .sortedWith(compareByDescending { child ->
                    child?.let {
                        (this as? UniView)?.drawingOrderManager?.mDrawingOrderMap?.get(
                            it
                        ) ?: 0
                    }
                })
            // Cleared references give null and are skipped. compareByDescending puts those null
            // keys last.
            for (i in strongChildren.indices) {
                val group = strongChildren[i]
                val strongSubChildren = mutableListOf<View>()
                group?.let {
                    for (j in 0 until (group?.childCount ?: 0)) {
                        val child = group?.getChildAt(j)
                        val rect = Rect()
                        // A hidden child keeps its last bounds, so it is skipped by its visibility.
                        val isVisible = child?.isShown == true && child.getGlobalVisibleRect(rect)
                        // Raw coordinates are used because they are compared with global visible
                        // rects, not with local positions.
                        val eventX = ev.rawX.toInt()
                        val eventY = ev.rawY.toInt()
                        // The point must be outside the group itself, so only its overflowing part
                        // is handled here. Points inside the group go through dispatchSubViews.
                        if (!isTouchInView(
                                child?.parent as View, eventX, eventY
                            ) && isVisible && rect.contains(eventX, eventY)
                        ) {
                            // Rejects the child when a sibling of the group, drawn above the
                            // group, covers the point.
                            if (child != null && !hitTestOverflow(
                                    parent = child?.parent as ViewGroup, x = eventX, y = eventY
                                )
                            ) {
                                strongSubChildren.add(child)
                            }
                        }
                    }
                }
                if (strongSubChildren.size > 0) {
                    // Picks the hit child with the highest drawing-order value, counting unmapped
                    // children as 0. The sort is stable and last() is taken, so ties go to the
                    // later child.
                    strongSubChildren.sortedWith(compareBy { innerChild ->
                        group?.let { itemView ->
                            (itemView as? UniView)?.drawingOrderManager?.mDrawingOrderMap?.get(
                                innerChild
                            )
                        } ?: 0
                    }).last().let { tarView ->
                        val moveX = ((group?.scrollX
                            ?: 0) - (group?.x ?: 0f)) + (tarView.scrollX - tarView.x)
                        // Shifts twice: from this view into the group, then into the target. For
                        // example, ev.x=120, group.x=100 and tarView.x=-50 give moveX=-100+50=-50,
                        // so the target sees 70.
                        val moveY = ((group?.scrollY
                            ?: 0) - (group?.y ?: 0f)) + (tarView.scrollY - tarView.y)
                        val offsetEvent = MotionEvent.obtain(ev)
                        offsetEvent.offsetLocation(moveX, moveY)
                        if (tarView is GestureObservable) {
                            // If the gesture dispatcher takes the pointer event, false is
                            // returned. dispatchOverflowTouchEvent then goes on to
                            // dispatchSubViews.
                            if (tarView.gestureDispatcher?.dispatchPointerEvent(offsetEvent) == true) {
                                return false
                            }
                            val handled: Boolean = tarView.dispatchTouchEvent(offsetEvent)
                            // Hover state is updated from the same shifted event after normal
                            // dispatch, and only then is the event recycled.
                            tarView.gestureDispatcher?.dispatchHoverClass(offsetEvent)
                            offsetEvent.recycle()
                            return handled
                        } else {
                            // A target without a gesture dispatcher receives no event, but true is
                            // still returned, which ends dispatch.
                            return true
                        }
                    }
                }
            }
        }
        return false
    }

    /**
     * Recursive calls share OverflowHitTest.visitedGroups. It is cleared only here, after the
     * top-level test, so each hit test starts with an empty list.
     */
    private fun hitTestOverflow(parent: ViewGroup, x: Int, y: Int): Boolean {
        val ret = hitTestChildren(parent, x, y)
        OverflowHitTest.visitedGroups.clear()
        return ret
    }

    // Checks whether a sibling drawn above the given view covers the point
    private fun hitTestChildren(parent: ViewGroup, x: Int, y: Int): Boolean {
        // Requires the group's parent to be a ViewGroup, or the cast throws. Siblings are sorted
        // by drawing order so the loop below can go from top to bottom.
        val subChildren = (parent.parent as ViewGroup).children
            .sortedWith(compareBy { v ->
                ((parent.parent as? UniView)?.drawingOrderManager?.mDrawingOrderMap?.get(
                    v
                ) ?: 0)
            }).toMutableList()
        for (i in subChildren.indices.reversed()) {
            val subView = subChildren[i]
            if (subView == parent) {
                // Siblings past this point are drawn beneath the group, so they cannot cover it.
                break
            }
            val rect = Rect()
            (subView.isShown && subView.getGlobalVisibleRect(rect)).let { isVisible ->
                if (isVisible && rect.contains(x, y)) {
                    return true
                }
                // Even when a sibling's own rect misses, its overflowing children can extend over
                // the point. For each of their children that contains the point, the same test
                // runs one level down.
                if (subView is ViewGroup && subView is OverflowView && subView.weakOverflowChildren != null) {
                    (subView.weakOverflowChildren)?.let { children ->
                        for (subChildRef in children) {
                            val subChild = subChildRef.get()
                            if (subChild != null) {
                                if (!OverflowHitTest.visitedGroups.contains(subChild)) {
                                    OverflowHitTest.visitedGroups.add(subChild)
                                    for (index in 0 until subChild.childCount) {
                                        val view = subChild.getChildAt(index)
                                        val rect = Rect()
                                        (view?.isShown == true && view.getGlobalVisibleRect(rect)).let { isVisible ->
                                            if (isVisible && rect.contains(x, y)) {
                                                if (view != null) {
                                                    if (hitTestChildren(
                                                            parent = view.parent as ViewGroup, x = x, y = y
                                                        )
                                                    ) {
                                                        return true
                                                    }
                                                }
                                            }
                                        }
                                    }
                                } else {
                                    // A group already in visitedGroups is skipped, which stops
                                    // cycles through the overflow lists.
                                    continue
                                }
                            }
                        }
                    }
                }
            }
        }
        return false
    }

    /**
     * Returns false when the view has no visible area at all, because getGlobalVisibleRect then
     * reports false.
     */
    fun isTouchInView(view: View, x: Int, y: Int): Boolean {
        val rect = Rect()
        val isVisible = view.getGlobalVisibleRect(rect)
        return isVisible && rect.contains(x, y)
    }

    // Groups already visited during one hit test, guards against cycles
    object OverflowHitTest {
        /**
         * There is one list for every OverflowView instance, held only for the length of a single
         * hitTestOverflow call.
         */
        val visitedGroups = mutableListOf<ViewGroup>()
    }

    /**
     * Gates "visible". It must be true on both the child and its parent for clipping to be lifted.
     */
    val canOverflowVisible: Boolean


    /**
     * The ViewGroup that every default method reads and changes, and that children reach as their
     * parent.
     */
    val implView: ViewGroup

    /**
     * Children currently overflowing this view. Weak references let removed children be collected,
     * and null means none are tracked.
     */
    var weakOverflowChildren: MutableList<WeakReference<ViewGroup>>?

    var overflow: String

    /**
     * Reused across draws by clipOverflow. The path is rewound before each rebuild.
     */
    var overflowRect: RectF?

    var overflowPath: Path?
}
