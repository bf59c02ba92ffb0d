// Stand-in for the framework's native elements of the built-in components (checkbox, checkbox-group,
// navigator, picker-view, radio-group, slider, switch) and the events of the built-in components. The
// elements are plain elements carrying the hooks their components set on them: the attribute lookup
// (props first) and the value hooks that a form reads and resets. Also the `$watch` form the compiled
// components call with a getter wider than the callback (`fun(): Any?` with `fun(v: Boolean)`).
package io.dcloud.uniapp.framework

import io.dcloud.uniapp.dom.node.PageNode
import io.dcloud.uniapp.interfaces.INodeData
import io.dcloud.uniapp.runtime.UniElementImpl
import io.dcloud.uniapp.runtime.UniEvent
import io.dcloud.uniapp.vue.VueComponent
import io.dcloud.uniapp.vue.WatchOptions
import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSJSONObject

@Suppress("UNCHECKED_CAST")
fun <T> VueComponent.`$watch`(getter: () -> Any?, cb: (T) -> Unit, options: WatchOptions? = null): () -> Unit =
    `$watch`(getter, { v: Any? -> cb(v as T) }, options)

open class UniCustomElement(data: INodeData, pageNode: PageNode) : UniElementImpl(data, pageNode) {
    var _getAttribute: (String) -> String? = { null }
    override fun getAttribute(key: String): Any? = _getAttribute(key) ?: super.getAttribute(key)
}

open class UniNavigatorElement(data: INodeData, pageNode: PageNode) : UniCustomElement(data, pageNode)
open class UniPickerViewElement(data: INodeData, pageNode: PageNode) : UniCustomElement(data, pageNode)

open class UniCheckboxElement(data: INodeData, pageNode: PageNode) : UniCustomElement(data, pageNode) {
    var _getChecked: () -> Boolean = { false }
    var _setChecked: (Boolean) -> Unit = {}
    var _initialChecked = false
}

open class UniCheckboxGroupElement(data: INodeData, pageNode: PageNode) : UniCustomElement(data, pageNode) {
    var _getValue: () -> UTSArray<String> = { UTSArray() }
    var _setValue: (UTSArray<String>) -> Unit = {}
    var _initialValue = UTSArray<String>()
}

open class UniRadioGroupElement(data: INodeData, pageNode: PageNode) : UniCustomElement(data, pageNode) {
    var _getValue: () -> String = { "" }
    var _setValue: (String) -> Unit = {}
    var _initialValue = ""
}

open class UniSliderElement(data: INodeData, pageNode: PageNode) : UniElementImpl(data, pageNode) {
    var _getValue: () -> Number = { 0 }
    var _setValue: (Number) -> Unit = {}
    var _initialValue: Number = 0
}

open class UniSwitchElement(data: INodeData, pageNode: PageNode) : UniCustomElement(data, pageNode) {
    var onValueChanged: ((Boolean) -> Unit)? = null
    var _initialValue = false
    var value = false
        set(v) {
            field = v
            onValueChanged?.invoke(v)
        }
}

open class UniCheckboxGroupChangeEvent(val value: UTSArray<String>) : UniEvent("change")
open class UniRadioGroupChangeEvent(val value: String) : UniEvent("change")
open class UniPickerViewChangeEvent(val value: UTSArray<Number>) : UniEvent("change")
open class UniSwitchChangeEvent(val value: Boolean) : UniEvent("change")
open class UniSliderChangeEvent(val value: Number) : UniEvent("change")
open class UniProgressActiveendEvent(val curPercent: Number) : UniEvent("activeend")
open class UniFormSubmitEvent(val value: UTSJSONObject) : UniEvent("submit")
open class UniFormResetEvent : UniEvent("reset")
