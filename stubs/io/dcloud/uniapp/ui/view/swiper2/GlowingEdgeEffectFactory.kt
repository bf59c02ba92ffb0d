// Stand-in for the framework's swiper edge effect: the platform's edge glow at the pager's ends.
package io.dcloud.uniapp.ui.view.swiper2

import android.widget.EdgeEffect
import androidx.recyclerview.widget.RecyclerView

class GlowingEdgeEffectFactory : RecyclerView.EdgeEffectFactory() {
    override fun createEdgeEffect(view: RecyclerView, direction: Int): EdgeEffect = EdgeEffect(view.context)
}
