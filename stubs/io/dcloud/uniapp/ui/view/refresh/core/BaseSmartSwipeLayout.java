// Stand-in for the framework's pull/bounce container around a scrolling view (written by helper
// NS for the scroll-view; its list wrapper needs more of it). It hosts the inner view that
// createInnerView makes (built in initView, not in the constructor) and, in its orientation,
// lets the content be dragged past its start (pull to refresh, or over-scroll drag) and past its
// end (bounce), then springs back. Refresh: a pull to the threshold and release calls
// onRefresh and holds there until finishRefresh(). Written in Java so that getInnerView() also
// reads as the property innerView.
package io.dcloud.uniapp.ui.view.refresh.core;

import android.animation.ValueAnimator;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;
import java.lang.ref.WeakReference;
import java.util.List;

public abstract class BaseSmartSwipeLayout<T extends View> extends FrameLayout {
    /** The pull state reported to the owner. */
    public interface RefreshListener {
        void onPulling(float offset);

        void onRefresh();

        void onRestore();
    }

    private final int orientation;
    private T innerView;
    private boolean enableRefresh, enableOverScrollDrag, enableOverScrollBounce, refreshing;
    private float dragRate = 1f, startPos, offset;
    private float threshold;
    private int reboundDuration = 300;
    private Interpolator reboundInterpolator;
    private RefreshListener refreshListener;
    private List<WeakReference<ViewGroup>> weakOverflowChildren;
    private final int touchSlop;

    public BaseSmartSwipeLayout(Context context, int orientation) {
        super(context);
        this.orientation = orientation;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        threshold = 45 * context.getResources().getDisplayMetrics().density;
    }

    public abstract T createInnerView(Context context);

    public void initView(Context context) {
        innerView = createInnerView(context);
        addView(innerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public T getInnerView() { return innerView; }

    /** RecyclerView.VERTICAL is 1. */
    public boolean isVertical() { return orientation == 1; }

    public List<WeakReference<ViewGroup>> getWeakOverflowChildren() { return weakOverflowChildren; }

    public void setWeakOverflowChildren(List<WeakReference<ViewGroup>> children) { weakOverflowChildren = children; }

    public void setEnableRefresh(boolean enable) { enableRefresh = enable; }

    public void setEnableOverScrollDrag(boolean enable) { enableOverScrollDrag = enable; }

    public void setEnableOverScrollBounce(boolean enable) { enableOverScrollBounce = enable; }

    public void setDragRate(float rate) { dragRate = rate; }

    public void setReboundDuration(int duration) { reboundDuration = duration; }

    public void setReboundInterpolator(Interpolator interpolator) { reboundInterpolator = interpolator; }

    /** Pull distance (px) that starts a refresh on release. */
    public void setRefreshThreshold(float px) { threshold = px; }

    public void setRefreshListener(RefreshListener listener) { refreshListener = listener; }

    public boolean isRefreshing() { return refreshing; }

    /** The current drag offset of the content in px (positive: pulled from the start). */
    public float getOffset() { return offset; }

    /** Shows the refreshing state at the threshold, as a pull to it would (without onRefresh). */
    public void autoRefresh() {
        refreshing = true;
        animateTo(threshold, null);
    }

    public void finishRefresh() {
        if (!refreshing) return;
        refreshing = false;
        animateTo(0f, refreshListener == null ? null : refreshListener::onRestore);
    }

    private float pos(MotionEvent e) { return isVertical() ? e.getY() : e.getX(); }

    private boolean canScroll(int direction) {
        return isVertical() ? innerView.canScrollVertically(direction) : innerView.canScrollHorizontally(direction);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        if (e.getActionMasked() == MotionEvent.ACTION_DOWN) startPos = pos(e) - offset / dragRate;
        if (e.getActionMasked() != MotionEvent.ACTION_MOVE || refreshing) return false;
        float d = pos(e) - startPos;
        return (d > touchSlop && !canScroll(-1) && (enableRefresh || enableOverScrollDrag))
            || (d < -touchSlop && !canScroll(1) && enableOverScrollBounce);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                return true;
            case MotionEvent.ACTION_MOVE:
                setOffset((pos(e) - startPos) * dragRate);
                if (offset > 0 && enableRefresh && refreshListener != null) refreshListener.onPulling(offset);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (enableRefresh && offset >= threshold) {
                    refreshing = true;
                    animateTo(threshold, null);
                    if (refreshListener != null) refreshListener.onRefresh();
                } else {
                    boolean pulled = enableRefresh && offset > 0;
                    animateTo(0f, pulled && refreshListener != null ? refreshListener::onRestore : null);
                }
                return true;
        }
        return super.onTouchEvent(e);
    }

    private void setOffset(float value) {
        offset = value;
        if (isVertical()) innerView.setTranslationY(value); else innerView.setTranslationX(value);
    }

    private void animateTo(float target, Runnable end) {
        ValueAnimator animator = ValueAnimator.ofFloat(offset, target).setDuration(reboundDuration);
        if (reboundInterpolator != null) animator.setInterpolator(reboundInterpolator);
        animator.addUpdateListener(a -> setOffset((Float) a.getAnimatedValue()));
        if (end != null) animator.addListener(new android.animation.AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(android.animation.Animator animation) { end.run(); }
        });
        animator.start();
    }
}
