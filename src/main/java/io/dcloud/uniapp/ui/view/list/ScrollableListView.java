/*
 * Declares the scrolling API of a list view built on a RecyclerView: it reports content offsets
 * and sizes, scrolls by offset, duration or fling, toggles scrolling and custom nested scrolling,
 * and applies position-based data updates. ScrollDefaults holds static helpers that decide whether
 * to pass a completion callback and then call the matching method on the given view.
 */
package io.dcloud.uniapp.ui.view.list;

import androidx.recyclerview.widget.RecyclerView;

import io.dcloud.uniapp.ui.gesture.GestureObservable;

import java.util.List;

import kotlin.jvm.functions.Function0;

public interface ScrollableListView extends GestureObservable {

    int getContentOffsetX();

    int getContentOffsetY();

    boolean getCustomNestedScroll();

    RecyclerView getInnerView();

    int getOrientation();

    int getScrollHeight();

    int getScrollWidth();

    boolean isScrollable();

    /**
     * onComplete may be null here, because the ScrollDefaults helpers forward null when its mask
     * bit is set.
     */
    void scrollToContentOffset(float x, float y, boolean animated, Function0<kotlin.Unit> onComplete);

    void scrollWithDuration(int x, int y, boolean animated, int duration);

    void setCustomNestedScroll(boolean enabled);

    void setEnableScroll(boolean enabled);

    void setScrollLeft(float left, boolean animated, Function0<kotlin.Unit> onComplete);

    void setScrollTop(float top, boolean animated, Function0<kotlin.Unit> onComplete);

    void stopScrolling();

    void updateData(List insertedPositionList, List removePositionList, List rangeChangedPositionArray);

    /** Helpers that apply the default (null) completion callback when the corresponding mask bit is set. */
    public static abstract class ScrollDefaults {
        /**
         * A non-null marker always throws. Otherwise bit 4 of defaultMask selects a null callback:
         * mask 4 forwards null, while mask 0 passes the caller's onComplete through unchanged.
         */
        public static void setScrollLeft(ScrollableListView view, float left, boolean animated, Function0 onComplete, int defaultMask, Object marker) {
            if (marker != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: setScrollLeft");
            }
            if ((defaultMask & 4) != 0) {
                onComplete = null;
            }
            view.setScrollLeft(left, animated, onComplete);
        }

        public static void setScrollTop(ScrollableListView view, float top, boolean animated, Function0 onComplete, int defaultMask, Object marker) {
            if (marker != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: setScrollTop");
            }
            if ((defaultMask & 4) != 0) {
                onComplete = null;
            }
            view.setScrollTop(top, animated, onComplete);
        }

        /**
         * Tests bit 8 instead of 4 because onComplete comes one parameter later, after both x and
         * y. For example, mask 8 forwards null, while mask 4 keeps the given callback.
         */
        public static void scrollToContentOffset(ScrollableListView view, float x, float y, boolean animated, Function0 onComplete, int defaultMask, Object marker) {
            if (marker != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: scrollToContentOffset");
            }
            if ((defaultMask & 8) != 0) {
                onComplete = null;
            }
            view.scrollToContentOffset(x, y, animated, onComplete);
        }
    }

    String getNodeId();

    boolean fling(int velocityX, int velocityY);
}
