// Stand-in for the framework's scroll container contract: what the scroll-view component asks of
// its vertical (UniScrollerView) and horizontal (UniHorizontalScrollerView) scroller, and the
// listener they report to. The two scrollers name some roles differently; a role only one of them
// has is a default here, and the listener's horizontal names hand on to the vertical ones.
package io.dcloud.uniapp.ui.view.scroller;

import android.view.View;
import android.view.ViewGroup;
import io.dcloud.uniapp.interfaces.ICallBack;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public interface ScrollableView {
    int getScrollHeight();

    int getScrollWidth();

    void setUpperLength(float length);

    void setLowwerLength(float length);

    void setScrollable(boolean scrollable);

    boolean isScrollable();

    void addScrollListener(ScrollListener listener);

    void removeScrollListener(ScrollListener listener);

    ViewGroup getScrollerView();

    /** Vertical scroller: to a vertical offset, then the callback. */
    default void scrollToOffset(float offset, boolean animated, Function0<Unit> cb) { if (cb != null) cb.invoke(); }

    default void scrollToHorizontalOffset(float left, boolean animated, Function0<Unit> cb) { if (cb != null) cb.invoke(); }

    default void scrollToDelayed(int x, int y, boolean smooth) { }

    default void runWhenLaidOut(ICallBack callback, boolean animated) { callback.onCallBack(1, animated); }

    /** Horizontal scroller: to a horizontal offset, then the callback. */
    default void animateScrollTo(float left, boolean smooth, Function0<Unit> callback) { scrollToHorizontalOffset(left, smooth, callback); }

    default void scrollToTop(float top, boolean smooth, Function0<Unit> callback) { scrollToOffset(top, smooth, callback); }

    default void scrollWhenReady(ICallBack callback, boolean smooth) { runWhenLaidOut(callback, smooth); }

    default void abortFling() { }

    /** Positions in px; dx/dy are old minus new. */
    interface ScrollListener {
        void onScrolled(View view, int x, int y, int dx, int dy);

        void onReachTop(View view, int x, int y, String direction);

        void onReachBottom(View view, int x, int y, String direction);

        void onFlingStopped(View view, int x, int y);

        default void onScrollChanged(View view, int x, int y, int dx, int dy) { onScrolled(view, x, y, dx, dy); }

        default void onScrollToUpper(View view, int x, int y, String direction) { onReachTop(view, x, y, direction); }

        default void onScrollToLower(View view, int x, int y, String direction) { onReachBottom(view, x, y, direction); }

        default void onScrollStop(View view, int x, int y) { onFlingStopped(view, x, y); }
    }
}
