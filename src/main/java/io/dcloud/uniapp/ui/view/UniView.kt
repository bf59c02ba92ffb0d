/*
 * UniView is a ViewGroup that places each child at its padded origin plus the offset in
 * OffsetLayoutParams, and sizes itself to the furthest child edge. Touch events go through three
 * stages in order: overflow dispatch when children are not clipped, then the registered gesture
 * dispatcher, then normal ViewGroup dispatch followed by hover-class updates. Drawing runs
 * overflow drawing before the children. onDraw paints a DrawableCanvas resource taken from
 * componentData. Custom child drawing order is delegated to a lazily created manager, which is
 * told about child additions and removals only while ordering is enabled.
 */
package io.dcloud.uniapp.ui.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Path
import android.graphics.RectF
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import io.dcloud.uniapp.dom.node.canvas.DrawableCanvas
import io.dcloud.uniapp.ui.component.IComponentData
import io.dcloud.uniapp.ui.component.IComponentView
import io.dcloud.uniapp.ui.gesture.GestureDispatcher
import io.dcloud.uniapp.ui.gesture.GestureObservable
import io.dcloud.uniapp.util.IViewGroupDrawingOrder
import io.dcloud.uniapp.util.ViewGroupDrawingOrderManager
import java.lang.ref.WeakReference
import kotlin.math.max

open class UniView(context: Context) : ViewGroup(context), GestureObservable,
  IViewGroupDrawingOrder, OverflowView, IComponentView {

  override val implView: ViewGroup
    get() = this

  private var mGestureDispatcher: GestureDispatcher? = null

  override val gestureDispatcher: GestureDispatcher?
    get() = mGestureDispatcher

  override fun registerGesture(gesture: GestureDispatcher?) {
    mGestureDispatcher = gesture
  }

  override var overflow: String = "hidden"
    set(value) {
      field = value
      // Every assignment, even of an unchanged value, reruns updateOverflow with the new value.
      updateOverflow(overflow)
    }

  override var canOverflowVisible: Boolean = true

  /**
   * The manager is created on first access, so views that never use custom ordering never build
   * one.
   */
  override val drawingOrderManager: ViewGroupDrawingOrderManager by lazy {
    ViewGroupDrawingOrderManager(this, this)
  }

  /**
   * Each child gets its measured size at padding plus offset. For example, paddingLeft 10 and
   * offsetX 5 put the child's left edge at 15.
   */
  public override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
    for (i in 0 until childCount) {
      val child = getChildAt(i)
      if (child.visibility == GONE) {
        continue
      }
      val lp = child.layoutParams
      var x = paddingLeft
      var y = paddingTop
      // Children whose params are not OffsetLayoutParams sit at the padded origin with no offset.
      if (lp is OffsetLayoutParams) {
        x += lp.offsetX
        y += lp.offsetY
      }
      child.layout(x, y, x + child.measuredWidth, y + child.measuredHeight)
    }
  }

  /**
   * Width is the largest measuredWidth plus offsetX, plus horizontal padding. For example, a
   * 100-wide child at offsetX 20 with padding 8 and 8 gives 136, which is then raised to
   * suggestedMinimumWidth and resolved against the spec.
   */
  public override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
    measureChildren(widthMeasureSpec, heightMeasureSpec)
    var maxWidth = 0
    var maxHeight = 0
    for (i in 0 until childCount) {
      val child = getChildAt(i)
      if (child.visibility == GONE) {
        continue
      }
      var w = child.measuredWidth
      var h = child.measuredHeight
      val lp = child.layoutParams
      if (lp is OffsetLayoutParams) {
        w += lp.offsetX
        h += lp.offsetY
      }
      maxWidth = max(maxWidth, w)
      maxHeight = max(maxHeight, h)
    }
    val measureWidth = maxWidth + paddingLeft + paddingRight
    val measureHeight = max(maxHeight + paddingTop + paddingBottom, suggestedMinimumHeight)
    setMeasuredDimension(
      resolveSizeAndState(
        max(
          measureWidth,
          suggestedMinimumWidth
        ), widthMeasureSpec, 0
      ),
      resolveSizeAndState(measureHeight, heightMeasureSpec, 0)
    )
  }

  override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
    // When children may overflow, the overflow dispatch gets the first chance at the event, and a
    // true result skips all later handling.
    if (!clipChildren && dispatchOverflowTouchEvent(ev)) {
      return true
    }
    // A consumed gesture also skips child dispatch and the hover-class update for this event.
    if (mGestureDispatcher?.dispatchPointerEvent(ev) == true) {
      // 事件被手势处理时直接返回
      return false
    }
    val handled = super.dispatchTouchEvent(ev)
    // The hover-class update runs whether or not a child handled the event.
    mGestureDispatcher?.let { it.dispatchHoverClass(ev) }
    return handled
  }

  public override fun dispatchDraw(canvas: Canvas) {
    dispatchOverflowDraw(canvas)
    super.dispatchDraw(canvas)
  }

  override fun onTouchEvent(event: MotionEvent?): Boolean {
    var res = super.onTouchEvent(event)
    // The gesture result is ORed in, so the view reports the event as handled if either the base
    // view or the gesture dispatcher handled it.
    event?.let { mGestureDispatcher?.onTouchEvent(this, it)?.let { res = res or it } }
    return res
  }

  override fun enableChildrenDrawingOrder(enable: Int) {
    // Any positive value enables custom ordering, while zero or a negative value disables it.
    isChildrenDrawingOrderEnabled = enable > 0
  }

  override fun onViewAdded(child: View?) {
    super.onViewAdded(child)
    // Children added while ordering is disabled are not reported to the manager.
    if (isChildrenDrawingOrderEnabled) {
      drawingOrderManager.onViewAdded(child)
    }
  }

  override fun onViewRemoved(child: View?) {
    super.onViewRemoved(child)
    if (isChildrenDrawingOrderEnabled) {
      drawingOrderManager.onViewRemoved(child)
    }
  }

  public override fun getChildDrawingOrder(childCount: Int, i: Int): Int {
    if (isChildrenDrawingOrderEnabled) {
      // Draw position i is mapped to a child index through the manager instead of insertion order.
      return drawingOrderManager.getChildDrawingOrder(i)
    }
    return super.getChildDrawingOrder(childCount, i)
  }

  public override fun onDraw(canvas: Canvas) {
    super.onDraw(canvas)
    (componentData?.drawableContext as? DrawableCanvas)?.let { drawableContext ->
      drawableContext.resource?.let { bitmap ->
        bitmap.draw(canvas)
      } ?: kotlin.run {
        // update() runs only when no resource exists yet and the context asks to be refreshed on
        // view creation.
        if (drawableContext.needUpdateWhenViewCreate) {
          drawableContext.update()
        }
      }
    }
  }

  public override fun generateDefaultLayoutParams(): OffsetLayoutParams {
    // Default params give zero size and zero offset.
    return OffsetLayoutParams(0, 0, 0, 0)
  }

  override var weakOverflowChildren: MutableList<WeakReference<ViewGroup>>? = null

  override var overflowRect: RectF? = null

  override var overflowPath: Path? = null

  override var componentData: IComponentData? = null

  // Layout params carrying a child's offset from the padded origin.
  class OffsetLayoutParams(width: Int, height: Int, offsetX: Int, offsetY: Int) :
    ViewGroup.LayoutParams(width, height) {
    var offsetX = offsetX
    var offsetY = offsetY
  }
}
