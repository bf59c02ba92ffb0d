/*
 * Wraps a supplied UniScrollerView in the bounce swipe layout and links it to the given Scrollable
 * once base setup is done. createInnerView returns that view, gesture registration and the
 * dispatcher pass straight through to it, and weak overflow children are only stored here.
 */
package io.dcloud.uniapp.ui.view.refresh.wrapper

import android.content.Context
import android.view.ViewGroup
import io.dcloud.uniapp.ui.component.Scrollable
import io.dcloud.uniapp.ui.gesture.GestureDispatcher
import io.dcloud.uniapp.ui.gesture.GestureObservable
import io.dcloud.uniapp.ui.view.refresh.core.BaseSmartSwipeLayout
import io.dcloud.uniapp.ui.view.scroller.UniScrollerView
import java.lang.ref.WeakReference

class BounceSmartScrollerView(
    context: Context,
    val scrollerView: UniScrollerView,
    scrollable: Scrollable, orientation: Int
) : BaseSmartSwipeLayout<UniScrollerView>(context, orientation), GestureObservable {

    private var weakOverflowChildren: List<WeakReference<ViewGroup>>? = null

    init {
        initView(context)
        // Runs after initView, so the inner view is the supplied scroller. scrollable is a plain
        // constructor parameter, so this is its only use.
        getInnerView().setScrollableView(scrollable)
    }

    override fun createInnerView(context: Context): UniScrollerView = scrollerView


    override fun getWeakOverflowChildren(): List<WeakReference<ViewGroup>>? = weakOverflowChildren
    override fun setWeakOverflowChildren(children: List<WeakReference<ViewGroup>>?) {
        weakOverflowChildren = children
    }

    override fun registerGesture(dispatcher: GestureDispatcher?) {
        getInnerView().registerGesture(dispatcher)
    }

    override val gestureDispatcher: GestureDispatcher?
        get() = getInnerView().gestureDispatcher

}
