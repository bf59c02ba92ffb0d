// Stand-in for the framework's masonry layout manager of a waterflow.
package io.dcloud.uniapp.ui.view.waterflow

import androidx.recyclerview.widget.CustomStaggeredGridLayoutManager

class UniWaterFlowStaggeredLayoutManager(val view: UniWaterFlowView, spanCount: Int, orientation: Int) :
    CustomStaggeredGridLayoutManager(spanCount, orientation)
