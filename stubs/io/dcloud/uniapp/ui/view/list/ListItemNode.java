// Stand-in for the framework's item node of a list: the element an item holder shows, with the
// cached masonry place a waterflow keeps for it.
package io.dcloud.uniapp.ui.view.list;

import android.view.View;
import android.view.ViewGroup;
import io.dcloud.uniapp.runtime.UniElementImpl;

public class ListItemNode {
    public final UniElementImpl element;
    public int spanIndex = -1;
    public int cachedStart;
    public int cachedEnd;
    public int offset;
    public int position;

    public ListItemNode(UniElementImpl element) { this.element = element; }

    /** True once the element has left the tree. */
    public boolean isDestroy() { return element.getParent() == null; }

    public String get__id() { return element.getId(); }

    /** Takes the node back from a holder the pool gave up: its view leaves the holder. */
    public void release() {
        View v = element.getAndroidView();
        if (v != null && v.getParent() instanceof ViewGroup && !((ViewGroup) v.getParent()).isAttachedToWindow()) ((ViewGroup) v.getParent()).removeView(v);
    }
}
