// Stand-in for the framework's swiper component: a Swiper2View whose pages are the swiper-item
// elements (each in a SwiperScrollFrame), with the swiper attributes (indicator-dots/-color/
// -active-color, autoplay, interval, duration, circular, vertical, current, disable-touch) and the
// `change`, `transition` and `animationfinish` events.
package io.dcloud.uniapp.ui.component.swiper

import android.content.Context
import android.graphics.Color
import io.dcloud.px.SwiperTransitionListener
import io.dcloud.uniapp.appframe.PageProxy
import io.dcloud.uniapp.dom.node.PageNode
import io.dcloud.uniapp.interfaces.INodeData
import io.dcloud.uniapp.runtime.UniElementImpl
import io.dcloud.uniapp.runtime.UniSwiperChangeEvent
import io.dcloud.uniapp.runtime.UniSwiperTransitionEvent
import io.dcloud.uniapp.ui.component.BasicComponent
import io.dcloud.uniapp.ui.component.IComponentData
import io.dcloud.uniapp.ui.view.swiper2.Swiper2View
import io.dcloud.uniapp.ui.view.swiper2.SwiperScrollFrame
import io.dcloud.uniapp.util.ResourceUtils
import io.dcloud.uniapp.util.UniUtil

class SwiperComponent(proxy: PageProxy, componentData: IComponentData) : BasicComponent<Swiper2View>(proxy, componentData) {
    private val attrs get() = element?.attributes ?: emptyMap<String, Any?>()

    override fun initComponentView(context: Context): Swiper2View {
        val view = Swiper2View(context, UniUtil.getBoolean(attrs["circular"], false))
        // Oriented before its pages come: set later, it would leave a page to restore that undoes the next change.
        view.setVertical(UniUtil.getBoolean(attrs["vertical"], false))
        view.setSwiperChangeListener { index, source -> sendEvent("change", UniSwiperChangeEvent("change", index, source)) }
        view.setSwiperTransitionListener(object : SwiperTransitionListener {
            override fun onTransition(dx: Float, dy: Float) = sendEvent("transition", UniSwiperTransitionEvent("transition", dx, dy))
            override fun onTransitionEnd(page: Int, source: String) =
                sendEvent("animationfinish", UniSwiperChangeEvent("animationfinish", page, source))
        })
        element?.children?.forEach { view.attachPage(pageOf(it as UniElementImpl, context)) }
        return view
    }

    /** The frame holding an item element's view (made on first use). */
    fun pageOf(item: UniElementImpl, context: Context) = SwiperScrollFrame(context).also { item.attachTo(it) }

    override fun setAttrProperty(key: String?, value: Any?): Boolean {
        val v = hostView ?: return false
        when (key) {
            "indicatorDots" -> if (UniUtil.getBoolean(value, false)) v.showIndicator() else v.hideIndicator()
            "indicatorColor" -> v.setIndicatorColor(ResourceUtils.getColor(value?.toString(), 0x4D000000))
            "indicatorActiveColor" -> v.setIndicatorActiveColor(ResourceUtils.getColor(value?.toString(), Color.BLACK))
            "autoplay" -> if (UniUtil.getBoolean(value, false)) v.startAutoPlay() else v.stopAutoPlay()
            "interval" -> {
                v.intervalTime = UniUtil.getInt(value, 5000).toLong()
                if (UniUtil.getBoolean(attrs["autoplay"], false)) v.startAutoPlay()
            }
            "duration" -> v.setDuration(UniUtil.getInt(value, 500))
            "circular" -> v.setCircle(UniUtil.getBoolean(value, false))
            "vertical" -> { v.setVertical(UniUtil.getBoolean(value, false)); v.refreshIndicator() }
            "disableTouch" -> v.setUserInputBlocked(UniUtil.getBoolean(value, false))
            "current" -> {
                val i = UniUtil.getInt(value, 0)
                if (v.isAttachedToWindow) v.setCurrent(i) else v.mainViewPager.setCurrentItem(v.mainAdapter.toPagerPosition(i), false)
            }
            else -> return super.setAttrProperty(key, value)
        }
        return true
    }

    override fun destroy() {
        hostView?.stopAutoPlay()
        super.destroy()
    }
}

/** The swiper's element: its swiper-item children become pages. */
open class UniSwiperElement(data: INodeData, pageNode: PageNode) : UniElementImpl(data, pageNode) {
    override fun insertBefore(child: UniElementImpl, anchor: UniElementImpl?) {
        keepChild(child, anchor)
        val swiper = getComponent() as? SwiperComponent ?: return
        if (child.tagName == UniElementImpl.COMMENT) return
        swiper.hostView?.addViewAt(swiper.pageOf(child, pageNode.context), children.indexOf(child))
    }
}
