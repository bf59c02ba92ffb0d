// Stand-in for the framework's scroll container contract, as OverflowView reads it (content size).
package io.dcloud.uniapp.ui.view.scroller;

public interface ScrollableView {
    int getScrollHeight();

    int getScrollWidth();
}
