// Stand-in for the framework's one-shot listeners of the horizontal scroller: a scroll or a
// callback deferred to the next global layout, and the end of a scroll animation.
package io.dcloud.uniapp.ui.view.scroller

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.ViewTreeObserver
import io.dcloud.uniapp.interfaces.ICallBack

class ScrollToOnLayoutListener(
    private val view: UniHorizontalScrollerView,
    private val left: Float,
    private val callback: (() -> Unit)?
) : ViewTreeObserver.OnGlobalLayoutListener {
    override fun onGlobalLayout() {
        view.viewTreeObserver.removeOnGlobalLayoutListener(this)
        view.scrollTo(left.toInt(), 0)
        callback?.invoke()
    }
}

class ScrollCallbackOnLayoutListener(
    private val callback: ICallBack,
    private val smooth: Boolean,
    private val view: UniHorizontalScrollerView
) : ViewTreeObserver.OnGlobalLayoutListener {
    override fun onGlobalLayout() {
        view.viewTreeObserver.removeOnGlobalLayoutListener(this)
        callback.onCallBack(1, smooth)
    }
}

class ScrollAnimatorEndListener(private val callback: (() -> Unit)?) : AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: Animator) {
        callback?.invoke()
    }
}
