// Stand-in for the framework's base of list-like components (list-view, waterflow). Its element
// (UniListElement) keeps the item elements as data: each change of them records its position and
// runs one render batch (onRenderStart now, onRenderFinish on the next main-looper turn). Here too:
// the scroller attributes (refresher-enabled/-triggered/-threshold, show-scrollbar, rebound,
// scroll-top/-left, scroll-into-view, scroll-with-animation) and the refresher events.
package io.dcloud.uniapp.ui.component;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import androidx.recyclerview.widget.RecyclerView;
import io.dcloud.uniapp.appframe.PageProxy;
import io.dcloud.uniapp.runtime.UniElement;
import io.dcloud.uniapp.runtime.UniElementImpl;
import io.dcloud.uniapp.runtime.UniRefresherEvent;
import io.dcloud.uniapp.runtime.UniRefresherEventDetail;
import io.dcloud.uniapp.ui.view.refresh.core.BaseSmartSwipeLayout;
import io.dcloud.uniapp.ui.view.list.ScrollableListView;
import io.dcloud.uniapp.ui.view.list.UniRecyclerViewOnScrollListener;
import io.dcloud.uniapp.util.UniUtil;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public abstract class BasicRecyclerViewComponent extends BasicContainerComponent implements RecyclerView.ChildDrawingOrderCallback {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private int orientation = RecyclerView.VERTICAL;
    private boolean rebound = true;
    private boolean rendering;
    private final List<Integer> insertedPositionArray = new ArrayList<>();
    private final List<Integer> removePositionArray = new ArrayList<>();
    private final List<Integer> rangeChangedPositionArray = new ArrayList<>();

    public BasicRecyclerViewComponent(PageProxy proxy, IComponentData componentData) {
        super(proxy, componentData);
    }

    public abstract UniRecyclerViewOnScrollListener getScrollListener();

    public abstract void setScrollListener(UniRecyclerViewOnScrollListener listener);

    public abstract RecyclerView getRealView();

    public abstract ScrollableListView getRecyclerView();

    public int getOrientation() { return orientation; }

    public void setOrientation(int orientation) { this.orientation = orientation; }

    /** The element's attributes, camel-cased. */
    public Map<String, Object> getAttrs() {
        return getElement() == null ? Collections.emptyMap() : getElement().getAttributes();
    }

    public boolean getRefresherEnabled() { return UniUtil.INSTANCE.getBoolean(getAttrs().get("refresherEnabled"), false); }

    public boolean getRebound() { return rebound; }

    public void setRebound(boolean rebound) {
        this.rebound = rebound;
        if (getRealView() != null) getRealView().setOverScrollMode(rebound ? View.OVER_SCROLL_ALWAYS : View.OVER_SCROLL_NEVER);
    }

    public void initScrollBar() {
        RecyclerView v = getRealView();
        if (v == null) return;
        boolean show = UniUtil.INSTANCE.getBoolean(getAttrs().get("showScrollbar"), true);
        v.setVerticalScrollBarEnabled(show && orientation == RecyclerView.VERTICAL);
        v.setHorizontalScrollBarEnabled(show && orientation == RecyclerView.HORIZONTAL);
    }

    public List<Integer> getInsertedPositionArray() { return insertedPositionArray; }

    public List<Integer> getRemovePositionArray() { return removePositionArray; }

    public List<Integer> getRangeChangedPositionArray() { return rangeChangedPositionArray; }

    public void clearModifyPositionArray() {
        insertedPositionArray.clear();
        removePositionArray.clear();
        rangeChangedPositionArray.clear();
    }

    /** The items: the element's children, with each sticky-section's children in its place. */
    public List<UniElementImpl> getItemElements() {
        List<UniElementImpl> out = new ArrayList<>();
        if (getElement() == null) return out;
        for (UniElement c : getElement().getChildren()) {
            UniElementImpl e = (UniElementImpl) c;
            if (e.getTagName().equals("sticky-section")) {
                for (UniElement s : e.getChildren()) out.add((UniElementImpl) s);
            } else out.add(e);
        }
        return out;
    }

    /** An item was inserted at, or is about to be removed from, position; starts a render batch. */
    public void onItemChanged(int position, boolean inserted) {
        if (position < 0 || mHostView == null) return;
        (inserted ? insertedPositionArray : removePositionArray).add(position);
        startRender();
    }

    private void startRender() {
        if (rendering) return;
        rendering = true;
        onRenderStart();
        MAIN.post(() -> {
            rendering = false;
            onRenderFinish();
            clearModifyPositionArray();
            wireRefresher();
        });
    }

    @Override
    public void createComponentHostView() {
        super.createComponentHostView();
        wireRefresher();
        initScrollBar();
        int n = getItemElements().size();
        for (int i = 0; i < n; i++) insertedPositionArray.add(i);
        startRender();
    }

    private void wireRefresher() {
        if (!(mHostView instanceof BaseSmartSwipeLayout)) return;
        BaseSmartSwipeLayout<?> layout = (BaseSmartSwipeLayout<?>) mHostView;
        Object threshold = getAttrs().get("refresherThreshold");
        if (threshold != null) layout.setRefreshThreshold(UniUtil.INSTANCE.value2px(threshold.toString()));
        final float density = layout.getResources().getDisplayMetrics().density;
        layout.setRefreshListener(new BaseSmartSwipeLayout.RefreshListener() {
            @Override public void onPulling(float dy) { refresher("refresherpulling", dy / density); }
            @Override public void onRefresh() { refresher("refresherrefresh", layout.getOffset() / density); }
            @Override public void onRestore() { refresher("refresherrestore", 0f); }
            @Override public void onAbort() { refresher("refresherabort", 0f); }
        });
    }

    private void refresher(String type, float dy) {
        sendEvent(type, new UniRefresherEvent(type, new UniRefresherEventDetail(dy)));
    }

    @Override
    public boolean setAttrProperty(String key, Object value) {
        if (key == null) return false;
        final ScrollableListView list = getRecyclerView();
        final boolean animated = UniUtil.INSTANCE.getBoolean(getAttrs().get("scrollWithAnimation"), false);
        switch (key) {
            case "refresherTriggered":
                if (mHostView instanceof BaseSmartSwipeLayout) {
                    if (UniUtil.INSTANCE.getBoolean(value, false)) ((BaseSmartSwipeLayout<?>) mHostView).autoRefresh();
                    else ((BaseSmartSwipeLayout<?>) mHostView).finishRefresh();
                }
                return true;
            case "showScrollbar":
                initScrollBar();
                return true;
            case "rebound":
                setRebound(UniUtil.INSTANCE.getBoolean(value, true));
                return true;
            case "scrollTop":
            case "scrollLeft":
                if (list == null) return true;
                final float px = UniUtil.INSTANCE.value2px(String.valueOf(value));
                // After the pending render, so the items are laid out.
                MAIN.post(() -> {
                    if (key.equals("scrollTop")) list.setScrollTop(px, animated, null);
                    else list.setScrollLeft(px, animated, null);
                });
                return true;
            case "scrollIntoView":
                if (list == null) return true;
                MAIN.post(() -> {
                    List<UniElementImpl> items = getItemElements();
                    for (int i = 0; i < items.size(); i++) {
                        if (items.get(i).getId().equals(value)) {
                            list.scrollWithDuration(i, i, animated, 300);
                            return;
                        }
                    }
                });
                return true;
            default:
                return super.setAttrProperty(key, value);
        }
    }

    public void onRenderStart() { }

    public void onRenderFinish() { }

    public void postNotifyDataSetChanged() { }

    public void scrollToTop() { }

    public void setCustomNestedScroll(boolean isNested) { }

    /** Applies changed attributes, one setAttrProperty each. */
    public void updateComponentAttrs(io.dcloud.uts.Map<String, Object> attrs) {
        for (Map.Entry<String, Object> e : attrs.entrySet()) setAttrProperty(e.getKey(), e.getValue());
    }

    @Override
    public int onGetChildDrawingOrder(int childCount, int i) { return i; }
}
