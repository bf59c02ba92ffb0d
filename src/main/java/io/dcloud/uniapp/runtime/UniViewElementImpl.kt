/*
 * Element for view nodes that makes clone public and handles requestFullscreen by creating one
 * FullscreenHandler on first use, then passing each request and this element to it.
 */
package io.dcloud.uniapp.runtime

import io.dcloud.px.FullscreenHandler
import io.dcloud.uniapp.dom.node.PageNode
import io.dcloud.uniapp.interfaces.INodeData

open class UniViewElementImpl(data: INodeData, pageNode: PageNode) :
    UniElementImpl(data, pageNode), UniViewElement {

    public override fun clone(): Any {
        return super.clone()
    }

    override fun requestFullscreen(option: RequestFullscreenOptions?) {
        if (fullscreen == null) {
            fullscreen = FullscreenHandler()
        }
        fullscreen?.handle(option, this)
    }
}
