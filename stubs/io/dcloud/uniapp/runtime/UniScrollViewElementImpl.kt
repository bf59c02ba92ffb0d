// Stand-in for the framework's scroll-view element. A scroller hosts a single child, so the
// element keeps its children in one content element inside it: a column, or a row when the
// scroll-view scrolls horizontally (`direction="horizontal"` or `scroll-x`). With the refresher or
// bounce on, the content sits in the wrapper's inner scroller.
package io.dcloud.uniapp.runtime

import android.view.ViewGroup
import io.dcloud.uniapp.dom.node.PageNode
import io.dcloud.uniapp.interfaces.INodeData
import io.dcloud.uniapp.ui.component.ScrollViewComponent
import io.dcloud.uniapp.util.UniUtil

open class UniScrollViewElementImpl(data: INodeData, pageNode: PageNode) : UniElementImpl(data, pageNode) {
    private var content: UniElementImpl? = null

    override val children: List<UniElement> get() = content?.children ?: emptyList()

    val horizontal: Boolean
        get() = attributes["direction"] == "horizontal" ||
            (UniUtil.getBoolean(attributes["scrollX"], false) && !UniUtil.getBoolean(attributes["scrollY"], false))

    private fun content(): UniElementImpl = content ?: pageNode.createElement("view").also {
        content = it
        it.setInlineStyle(if (horizontal) mapOf("flexDirection" to "row", "height" to "100%") else mapOf("width" to "100%"))
        super.insertBefore(it, null)
        // With the refresher or bounce on, the host is the wrapper: the content goes into its scroller.
        val scroller = (getComponent() as? ScrollViewComponent)?.scroller?.scrollerView ?: return@also
        val view = it.getAndroidView() ?: return@also
        if (view.parent !== scroller) { (view.parent as? ViewGroup)?.removeView(view); scroller.addView(view) }
    }

    override fun insertBefore(child: UniElementImpl, anchor: UniElementImpl?) = content().insertBefore(child, anchor)

    override fun removeChild(child: UniElementImpl) {
        content?.removeChild(child)
    }
}
