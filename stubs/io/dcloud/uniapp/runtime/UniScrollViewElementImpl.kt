// Stand-in for the framework's scroll-view element. A scroller hosts a single child, so the
// element keeps its children in one content element inside it: a column, or a row when the
// scroll-view scrolls horizontally (`direction="horizontal"` or `scroll-x`).
package io.dcloud.uniapp.runtime

import io.dcloud.uniapp.dom.node.PageNode
import io.dcloud.uniapp.interfaces.INodeData

open class UniScrollViewElementImpl(data: INodeData, pageNode: PageNode) : UniElementImpl(data, pageNode) {
    private var content: UniElementImpl? = null

    override val children: List<UniElement> get() = content?.children ?: emptyList()

    val horizontal: Boolean
        get() = attributes["direction"] == "horizontal" ||
            (isTrue(attributes["scroll-x"] ?: attributes["scrollX"]) && !isTrue(attributes["scroll-y"] ?: attributes["scrollY"]))

    private fun content(): UniElementImpl = content ?: pageNode.createElement("view").also {
        content = it
        it.setInlineStyle(if (horizontal) mapOf("flexDirection" to "row", "height" to "100%") else mapOf("width" to "100%"))
        super.insertBefore(it, null)
    }

    override fun insertBefore(child: UniElementImpl, anchor: UniElementImpl?) = content().insertBefore(child, anchor)

    override fun removeChild(child: UniElementImpl) {
        content?.removeChild(child)
    }

    companion object {
        fun isTrue(v: Any?) = v == true || v == "true" || v == ""
    }
}
