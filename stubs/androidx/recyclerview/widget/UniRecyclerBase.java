// Stand-in for the framework's RecyclerView base of lists: its id, the custom cache and pool wired to
// an abound listener, render batches, and RecyclerView internals opened to the list (layout now,
// timed smooth scroll, structure-change state).
package androidx.recyclerview.widget;

import android.content.Context;

public class UniRecyclerBase extends RecyclerView {
    private final String recyclerId;
    private boolean inBatch;

    public UniRecyclerBase(Context context, String componentId) {
        super(context);
        this.recyclerId = componentId;
    }

    public String getRecyclerId() { return recyclerId; }

    public void initRecyclerViewBase(String pageId, String componentId, IViewAboundListener listener) {
        CustomRecyclerExtension extension = new CustomRecyclerExtension(componentId, pageId);
        setViewCacheExtension(extension);
        CustomRecyclerPool pool = new CustomRecyclerPool(this, extension, 10);
        pool.setViewAboundListener(listener);
        setRecycledViewPool(pool);
    }

    /** A render batch: layout requests wait until it completes. */
    public void onBatchStart() { inBatch = true; }

    public void onBatchComplete() {
        inBatch = false;
        requestLayout();
    }

    @Override
    public void requestLayout() {
        if (!inBatch) super.requestLayout();
    }

    @Override
    public void dispatchLayout() {
        super.dispatchLayout();
    }

    public void smoothScrollBy(int dx, int dy, int duration) {
        smoothScrollBy(dx, dy, null, duration);
    }

    public boolean didStructureChange() { return mState.didStructureChange(); }

    public String getStateInfo() { return mState.toString(); }

    /** Drops the adapter, listeners and pool. */
    public void release() {
        clearOnScrollListeners();
        stopScroll();
        setAdapter(null);
        getRecycledViewPool().clear();
    }
}
