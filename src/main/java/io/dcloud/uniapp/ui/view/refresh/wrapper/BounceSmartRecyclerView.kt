/*
 * Wraps a supplied RecyclerView in the bounce swipe layout, and createInnerView hands that same
 * view back instead of building a new one. Gesture registration and the gesture dispatcher are
 * read from the inner view, which must be a ScrollableListView or the casts throw. Sticky headers
 * go into the sticky header layout with their size and offset, and then a global layout pass is
 * fired by hand so layout listeners see them at once. setContentPadding keeps that header layout's
 * padding equal to the list's padding.
 */
package io.dcloud.uniapp.ui.view.refresh.wrapper

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import androidx.recyclerview.widget.RecyclerView
import io.dcloud.px.StickyHeader
import io.dcloud.px.WeakOverflowHost
import io.dcloud.uniapp.ui.gesture.GestureDispatcher
import io.dcloud.uniapp.ui.gesture.GestureObservable
import io.dcloud.uniapp.ui.view.list.ScrollableListView
import io.dcloud.uniapp.ui.view.refresh.core.BaseSmartSwipeLayout
import java.lang.ref.WeakReference

class BounceSmartRecyclerView(
    context: Context,
    var id: String,
    val recyclerView: RecyclerView,
    orientation: Int
) : BaseSmartSwipeLayout<RecyclerView>(context, orientation), GestureObservable, WeakOverflowHost {

    /**
     * The list holds only weak references, so tracking a child here does not keep that child from
     * being collected.
     */
    private var weakOverflowChildren: List<WeakReference<ViewGroup>>? = null

    init {
        // Runs the base layout setup from the constructor. createInnerView returns the
        // recyclerView property, which is already assigned because primary-constructor properties
        // are initialized before init blocks run.
        initView(context)
    }

    override fun createInnerView(context: Context): RecyclerView = recyclerView

    override fun getWeakOverflowChildren(): List<WeakReference<ViewGroup>>? = weakOverflowChildren

    override fun setWeakOverflowChildren(children: List<WeakReference<ViewGroup>>?) {
        weakOverflowChildren = children
    }

    override fun registerGesture(dispatcher: GestureDispatcher?) {
        val inner = getInnerView() as ScrollableListView
        inner.registerGesture(dispatcher)
    }

    override val gestureDispatcher: GestureDispatcher?
        get() = (getInnerView() as ScrollableListView).gestureDispatcher

    /**
     * Only the scrollbar on the scrolling axis changes; the other axis keeps its current setting.
     */
    fun setScrollBarEnabled(scrollBarEnabled: Boolean) {

        if (isVertical()) {
            getInnerView().setVerticalScrollBarEnabled(scrollBarEnabled)
        } else {
            getInnerView().setHorizontalScrollBarEnabled(scrollBarEnabled)
        }

    }

    /**
     * Passing false does nothing, so this method never turns sticky headers off once they are on.
     */
    fun setShouldSticky(shouldSticky: Boolean) {
        if (shouldSticky) {
            enableStickyHeader()
        }
    }

    override fun addStickyHeader(
        headerView: View?,
        stickyPosition: Int,
        width: Int,
        height: Int,
        x: Int,
        y: Int
    ) {
        // A null header is ignored. The header gets a fixed width and height, and x and y are
        // applied as translations, not as layout offsets. A StickyHeader also records those
        // translations as its sticky position. Afterwards the global layout callback is dispatched
        // by hand, so listeners react without waiting for a real layout pass.
        headerView?.let {
            //添加到headerLayout
            getStickyHeaderLayout()?.addView(
                it, ViewGroup.LayoutParams(
                    width,
                    height
                )
            )
            headerView.apply {
                translationY = y.toFloat()
                translationX = x.toFloat()
            }

            if (headerView is StickyHeader) {
                headerView.setAttachSticky(true)
                headerView.setStickyTranslationY(headerView.translationY)
                headerView.setStickyTranslationX(headerView.translationX)
            }
            //手动触发一次全局布局回调
            viewTreeObserver.dispatchOnGlobalLayout()
        }
    }

    override fun removeGlobalLayoutListener(listener: ViewTreeObserver.OnGlobalLayoutListener) {
        viewTreeObserver.removeOnGlobalLayoutListener(listener)
    }

    override fun addGlobalLayoutListener(listener: ViewTreeObserver.OnGlobalLayoutListener) {
        viewTreeObserver.addOnGlobalLayoutListener(listener)
    }

    /**
     * The sticky header layout gets the same padding as the list so headers line up with the
     * padded content; this step is skipped when there is no header layout.
     */
    fun setContentPadding(left: Int, top: Int, right: Int, bottom: Int) {
        getInnerView().setPadding(left, top, right, bottom)
        val stickyHeaderLayout = getStickyHeaderLayout()
        stickyHeaderLayout?.setPadding(left, top, right, bottom)
    }


}
