// Stand-in for the framework's pull-to-refresh layout. Its first child is the content. In its
// orientation, a drag away from the start while the content cannot scroll back (refresh or
// over-scroll drag enabled), or past the end while it cannot scroll on (bounce enabled), moves the
// content by distance x drag rate, taking the gesture from the children; released, it springs back
// (rebound duration and interpolator), or, pulled past the threshold with refresh on, holds there
// refreshing (onRefresh) until finishRefresh (then onRestore). A pull released short of it aborts.
// The drag is decided in dispatchTouchEvent, so children that forbid interception do not block it.
package com.custom.smart.refresh.layout;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;

public class SmartRefreshLayout extends FrameLayout {
    private boolean vertical = true;
    private boolean enableRefresh, enableOverScrollDrag, enableOverScrollBounce, refreshing, dragging;
    private float dragRate = 1f, startPos, offset, sign;
    private float threshold;
    private int reboundDuration = 300;
    private Interpolator reboundInterpolator;
    private ValueAnimator animator;
    private final int touchSlop;

    public SmartRefreshLayout(Context context) {
        super(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        threshold = 45 * context.getResources().getDisplayMetrics().density;
    }

    protected void setPullVertical(boolean vertical) { this.vertical = vertical; }

    public void setEnableRefresh(boolean enable) { enableRefresh = enable; }

    public void setEnableOverScrollDrag(boolean enable) { enableOverScrollDrag = enable; }

    public void setEnableOverScrollBounce(boolean enable) { enableOverScrollBounce = enable; }

    public void setDragRate(float rate) { dragRate = rate; }

    public void setReboundDuration(int duration) { reboundDuration = duration; }

    public void setReboundInterpolator(Interpolator interpolator) { reboundInterpolator = interpolator; }

    /** Pull distance (px) that starts a refresh on release. */
    public void setRefreshThreshold(float px) { threshold = px; }

    public boolean isRefreshing() { return refreshing; }

    /** The current drag offset of the content in px (positive: pulled from the start). */
    public float getOffset() { return offset; }

    protected void onPulling(float offset) { }

    protected void onRefresh() { }

    protected void onRestore() { }

    protected void onAbort() { }

    /** Shows the refreshing state at the threshold, as a pull to it would (without onRefresh). */
    public void autoRefresh() {
        refreshing = true;
        animateTo(threshold, null);
    }

    public void finishRefresh() {
        if (!refreshing) return;
        refreshing = false;
        animateTo(0f, this::onRestore);
    }

    private View content() { return getChildAt(0); }

    private float pos(MotionEvent e) { return vertical ? e.getY() : e.getX(); }

    private boolean canScroll(int direction) {
        View c = content();
        return vertical ? c.canScrollVertically(direction) : c.canScrollHorizontally(direction);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent e) {
        if (content() == null) return super.dispatchTouchEvent(e);
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startPos = pos(e);
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && !refreshing) {
                    float d = pos(e) - startPos;
                    boolean pull = d > touchSlop && !canScroll(-1) && (enableRefresh || enableOverScrollDrag);
                    boolean bounce = d < -touchSlop && !canScroll(1) && enableOverScrollBounce;
                    if (pull || bounce) {
                        dragging = true;
                        sign = pull ? 1 : -1;
                        startPos = pos(e);
                        if (animator != null) animator.cancel();
                        MotionEvent cancel = MotionEvent.obtain(e);
                        cancel.setAction(MotionEvent.ACTION_CANCEL);
                        super.dispatchTouchEvent(cancel);
                        cancel.recycle();
                    }
                }
                if (dragging) {
                    setOffset(sign * Math.max(0f, sign * (pos(e) - startPos) * dragRate));
                    if (offset > 0 && enableRefresh) onPulling(offset);
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    release();
                    return true;
                }
                break;
        }
        return super.dispatchTouchEvent(e);
    }

    private void release() {
        if (enableRefresh && offset >= threshold) {
            refreshing = true;
            animateTo(threshold, null);
            onRefresh();
        } else {
            boolean pulled = enableRefresh && offset > 0;
            animateTo(0f, pulled ? this::onAbort : null);
        }
    }

    private void setOffset(float value) {
        offset = value;
        if (vertical) content().setTranslationY(value); else content().setTranslationX(value);
    }

    private void animateTo(float target, Runnable end) {
        if (animator != null) animator.cancel();
        animator = ValueAnimator.ofFloat(offset, target).setDuration(reboundDuration);
        if (reboundInterpolator != null) animator.setInterpolator(reboundInterpolator);
        animator.addUpdateListener(a -> setOffset((Float) a.getAnimatedValue()));
        if (end != null) animator.addListener(new AnimatorListenerAdapter() {
            private boolean cancelled;

            @Override
            public void onAnimationCancel(Animator animation) { cancelled = true; }

            @Override
            public void onAnimationEnd(Animator animation) { if (!cancelled) end.run(); }
        });
        animator.start();
    }
}
