// Stand-in for the framework's elements of list-view, waterflow and sticky-section: their children
// are items, kept as data for the list's adapter rather than added as child views; each change goes
// to the list component as an inserted or removed position. Once the list has its component, an
// attribute change reaches it through updateComponentAttrs.
package io.dcloud.uniapp.ui.component.list

import android.view.ViewGroup
import io.dcloud.px.ScrollerComponentData
import io.dcloud.px.WaterFlowComponentData
import io.dcloud.uniapp.dom.node.PageNode
import io.dcloud.uniapp.interfaces.INodeData
import io.dcloud.uniapp.runtime.UniElementImpl
import io.dcloud.uniapp.ui.component.BasicRecyclerViewComponent
import io.dcloud.uniapp.ui.component.IComponentData
import io.dcloud.uts._uM

open class UniListElement(data: INodeData, pageNode: PageNode) : UniElementImpl(data, pageNode) {
    override fun createComponentData(): IComponentData =
        if (tagName == "waterflow") WaterFlowComponentData(this) else ScrollerComponentData(this)

    override fun setAttribute(key: String, value: Any?) {
        val list = getComponent() as? BasicRecyclerViewComponent
        if (list == null || key == "id") return super.setAttribute(key, value)
        attributes[key] = value
        list.updateComponentAttrs(_uM(key to value))
    }

    /** Tells the list of the change at the child's item position (a whole section: its first). */
    private fun report(child: UniElementImpl, inserted: Boolean) {
        val list = ((if (tagName == "sticky-section") parent else this)?.getComponent()) as? BasicRecyclerViewComponent ?: return
        val pos = list.itemElements.indexOf(child)
        list.onItemChanged(if (pos < 0 && child.tagName == "sticky-section") 0 else pos, inserted)
    }

    override fun insertBefore(child: UniElementImpl, anchor: UniElementImpl?) {
        keepChild(child, anchor)
        report(child, true)
    }

    override fun removeChild(child: UniElementImpl) {
        if (child.parent != this) return
        report(child, false)
        childNodes.remove(child)
        child.parent = null
        child.getAndroidView()?.let { v -> (v.parent as? ViewGroup)?.removeView(v) }
    }
}
