// Stand-in for the framework's pull/bounce wrapper base (used by the
// scroll-view): a SmartRefreshLayout in one orientation around the inner view that createInnerView
// makes (built in initView, not in the constructor, so subclass fields are set by then), the pull
// state reported to a RefreshListener, and a sticky-header layer over the content. Written in Java
// so that getInnerView() also reads as the property innerView.
package io.dcloud.uniapp.ui.view.refresh.core;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import com.custom.smart.refresh.layout.SmartRefreshLayout;
import io.dcloud.px.StickyHeaderHost;
import io.dcloud.px.WeakOverflowHost;
import java.lang.ref.WeakReference;
import java.util.List;

public abstract class BaseSmartSwipeLayout<T extends View> extends SmartRefreshLayout implements StickyHeaderHost, WeakOverflowHost {
    /** The pull state reported to the owner; an aborted pull reports a restore unless told apart. */
    public interface RefreshListener {
        void onPulling(float offset);

        void onRefresh();

        void onRestore();

        default void onAbort() { onRestore(); }
    }

    private final int orientation;
    private T innerView;
    private FrameLayout stickyHeaderLayout;
    private RefreshListener refreshListener;
    private List<WeakReference<ViewGroup>> weakOverflowChildren;

    public BaseSmartSwipeLayout(Context context, int orientation) {
        super(context);
        this.orientation = orientation;
        setPullVertical(isVertical());
    }

    public abstract T createInnerView(Context context);

    public void initView(Context context) {
        innerView = createInnerView(context);
        addView(innerView, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public T getInnerView() { return innerView; }

    /** RecyclerView.VERTICAL is 1. */
    public boolean isVertical() { return orientation == 1; }

    public void setRefreshListener(RefreshListener listener) { refreshListener = listener; }

    @Override
    protected void onPulling(float offset) { if (refreshListener != null) refreshListener.onPulling(offset); }

    @Override
    protected void onRefresh() { if (refreshListener != null) refreshListener.onRefresh(); }

    @Override
    protected void onRestore() { if (refreshListener != null) refreshListener.onRestore(); }

    @Override
    protected void onAbort() { if (refreshListener != null) refreshListener.onAbort(); }

    public void enableStickyHeader() {
        if (stickyHeaderLayout != null) return;
        stickyHeaderLayout = new FrameLayout(getContext());
        addView(stickyHeaderLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public ViewGroup getStickyHeaderLayout() { return stickyHeaderLayout; }

    @Override
    public void addStickyHeader(View headerView, int stickyPosition, int width, int height, int x, int y) {
        if (stickyHeaderLayout == null || headerView == null) return;
        stickyHeaderLayout.addView(headerView, new ViewGroup.LayoutParams(width, height));
        headerView.setTranslationX(x);
        headerView.setTranslationY(y);
    }

    @Override
    public void addGlobalLayoutListener(ViewTreeObserver.OnGlobalLayoutListener listener) {
        getViewTreeObserver().addOnGlobalLayoutListener(listener);
    }

    @Override
    public void removeGlobalLayoutListener(ViewTreeObserver.OnGlobalLayoutListener listener) {
        getViewTreeObserver().removeOnGlobalLayoutListener(listener);
    }

    @Override
    public List<WeakReference<ViewGroup>> getWeakOverflowChildren() { return weakOverflowChildren; }

    @Override
    @SuppressWarnings("unchecked")
    public void setWeakOverflowChildren(List<? extends WeakReference<ViewGroup>> children) {
        weakOverflowChildren = (List<WeakReference<ViewGroup>>) children;
    }
}
