// Stand-in for the framework's sticky proxy: a frame that holds a header's view in the sticky layer.
package io.dcloud.uniapp.ui.view.sticky

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

class UniStickyProxyView(context: Context) : FrameLayout(context) {
    fun addContentView(view: View?, lp: FrameLayout.LayoutParams) {
        view ?: return
        (view.parent as? ViewGroup)?.removeView(view)
        addView(view, lp)
    }
}
