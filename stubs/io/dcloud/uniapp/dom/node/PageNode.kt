// Stand-in for the framework's page document node: it owns the context and page proxy of one
// page and creates elements by tag from UniSDKEngine's registry (tag -> component, element class).
package io.dcloud.uniapp.dom.node

import android.content.Context
import io.dcloud.uniapp.UniSDKEngine
import io.dcloud.uniapp.appframe.PageProxy
import io.dcloud.uniapp.interfaces.INodeData
import io.dcloud.uniapp.runtime.UniElementImpl

open class NodeData(override val id: String, override val tag: String, override val style: Map<String, Any?>? = null) : INodeData

open class PageNode(val context: Context, val pageId: String = "page") {
    val proxy = PageProxy(context, pageId)
    private var nextId = 0

    /** An element of the registered class for the tag (UniElementImpl when none is registered). */
    open fun createElement(data: INodeData): UniElementImpl {
        val cls = UniSDKEngine.components[data.tag]?.second ?: UniElementImpl::class.java
        return cls.getConstructor(INodeData::class.java, PageNode::class.java).newInstance(data, this) as UniElementImpl
    }

    fun createElement(tag: String): UniElementImpl = createElement(NodeData("__n" + nextId++, tag))
}
