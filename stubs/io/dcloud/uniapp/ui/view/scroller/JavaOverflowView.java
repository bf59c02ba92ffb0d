// Stand-in for the getter/setter form of the framework's overflow contract, with its static
// helper, as the horizontal scroller implements it (the Kotlin OverflowView has property form).
// The helper does plainly what OverflowView's defaults do: parent clipping for "hidden"/"visible",
// touches on overflowing children, the hit test and offset, and the clip to rounded borders.
package io.dcloud.uniapp.ui.view.scroller;

import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import io.dcloud.px.BorderDrawable;
import io.dcloud.uniapp.ui.view.OverflowView;
import io.dcloud.uniapp.util.ViewUtils;
import java.lang.ref.WeakReference;
import java.util.List;

public interface JavaOverflowView {
    String getOverflow();
    void setOverflow(String overflow);
    boolean getCanOverflowVisible();
    void setCanOverflowVisible(boolean visible);
    Path getOverflowPath();
    void setOverflowPath(Path path);
    RectF getOverflowRect();
    void setOverflowRect(RectF rect);
    List<WeakReference<ViewGroup>> getWeakOverflowChildren();
    void setWeakOverflowChildren(List<WeakReference<ViewGroup>> children);
    ViewGroup getImplView();
    boolean consumeTouchEvent(MotionEvent event);
    boolean isTouchInView(View child, int x, int y);
    boolean dispatchOverflowTouchEvent(MotionEvent event);
    boolean dispatchSubViews(MotionEvent event);
    MotionEvent transformTouchEvent(MotionEvent event, View child);
    void updateOverflow(String overflow, boolean fromUpdate, ViewGroup child);

    final class OverflowHelper {
        private OverflowHelper() { }

        public static void applyOverflow(JavaOverflowView view, String overflow) { applyOverflow(view, overflow, true, null); }

        /** fromUpdate: the view's own change, handed to its parent; otherwise the parent records child. */
        public static void applyOverflow(JavaOverflowView view, String overflow, boolean fromUpdate, ViewGroup child) {
            ViewGroup group = view.getImplView();
            if ("visible".equals(overflow) && view.getCanOverflowVisible()) {
                if (fromUpdate && group.getParent() instanceof OverflowView) {
                    ((OverflowView) group.getParent()).updateOverflow(overflow, false, group);
                }
            } else if ("hidden".equals(overflow) && group.getParent() instanceof ViewGroup) {
                ((ViewGroup) group.getParent()).setClipChildren(true);
                ((ViewGroup) group.getParent()).setClipToPadding(true);
            }
            group.invalidate();
        }

        public static boolean dispatchToOverflowChildren(JavaOverflowView view, MotionEvent event) {
            List<WeakReference<ViewGroup>> children = view.getWeakOverflowChildren();
            if (children == null) return false;
            for (WeakReference<ViewGroup> ref : children) {
                ViewGroup child = ref.get();
                if (child == null || !view.isTouchInView(child, (int) event.getRawX(), (int) event.getRawY())) continue;
                MotionEvent e = view.transformTouchEvent(event, child);
                boolean handled = child.dispatchTouchEvent(e);
                e.recycle();
                if (handled) return true;
            }
            return false;
        }

        public static boolean dispatchTouch(JavaOverflowView view, MotionEvent event) {
            return view.consumeTouchEvent(event) || view.dispatchSubViews(event);
        }

        /** A scroller has no drawing-order list of its own: nothing further to try. */
        public static boolean dispatchOverflowTouch(JavaOverflowView view, MotionEvent event) { return false; }

        public static boolean isPointInView(JavaOverflowView view, View child, int x, int y) {
            Rect rect = new Rect();
            return child != null && child.getGlobalVisibleRect(rect) && rect.contains(x, y);
        }

        public static MotionEvent offsetTouchEvent(JavaOverflowView view, MotionEvent event, View child) {
            MotionEvent e = MotionEvent.obtain(event);
            if (child != null) e.offsetLocation(child.getScrollX() - child.getX(), child.getScrollY() - child.getY());
            return e;
        }

        /** "hidden" with rounded borders clips the whole scroll content to them. */
        public static void clipOverflow(JavaOverflowView view, Canvas canvas) {
            ViewGroup group = view.getImplView();
            BorderDrawable border = ViewUtils.INSTANCE.getBorderDrawable(group);
            if (canvas == null || !"hidden".equals(view.getOverflow()) || border == null || !border.hasRoundedCorners()) return;
            if (view.getOverflowPath() == null) view.setOverflowPath(new Path());
            Path path = view.getOverflowPath();
            path.rewind();
            float width = group instanceof ScrollableView ? ((ScrollableView) group).getScrollWidth() : group.getWidth();
            border.buildClipPath(new RectF(0f, 0f, width, group.getHeight()), path);
            canvas.clipPath(path);
        }
    }
}
