package io.dcloud.uniapp.framework

import io.dcloud.uniapp.runtime.UniElement
import io.dcloud.uniapp.runtime.UniEvent
import io.dcloud.uniapp.vue.ComponentInternalInstance
import io.dcloud.uniapp.vue.CreateVueComponent
import io.dcloud.uniapp.vue.VueComponent
import io.dcloud.uniapp.vue.onBeforeUnmount
import io.dcloud.uniapp.vue.onMounted
import io.dcloud.uniapp.vue.renderSlot
import io.dcloud.uniapp.vue._cE
import io.dcloud.uniapp.vue._nCS
import io.dcloud.uniapp.vue._nP
import io.dcloud.uts.Map
import io.dcloud.uts.UTSArray
import io.dcloud.uts._uA
import io.dcloud.uts._uM

/**
 * `<picker-view-column>`: its items (the default slot) in a column moved so that the current item is
 * at the top. It joins its picker-view, starts at the index the picker gives it and, when an item is
 * tapped, moves to it and tells the picker (`setItemValue`); the picker moves it with `setCurrent`.
 */
open class UniPickerViewColumn(__ins: ComponentInternalInstance): VueComponent(__ins) {
    open var current: Number by `$data`
    open var itemHeight: Number by `$data`
    override fun data(): Map<String, Any?> {
        return _uM("current" to 0, "itemHeight" to 0)
    }
    open fun pickerView(): VueComponent? {
        var parent = this.`$`.parent
        while (parent != null && parent.options?.name != "PickerView") {
            parent = parent.parent
        }
        return parent?.proxy
    }
    open fun items(): List<UniElement> {
        return (this.`$el`?.children?.firstOrNull()?.children ?: listOf())
    }
    open var setCurrent = ::gen_setCurrent_fn
    open fun gen_setCurrent_fn(index: Number) {
        this.current = index
        val first = this.items().firstOrNull()?.getAndroidView()
        if (first != null) {
            this.itemHeight = first.height / first.resources.displayMetrics.density
        }
    }
    open var _onClick = ::gen__onClick_fn
    open fun gen__onClick_fn(e: UniEvent) {
        val items = this.items()
        var node: UniElement? = e.target
        while (node != null && items.indexOf(node) == -1) {
            node = node.parentNode
        }
        if (node == null || items.indexOf(node) == this.current.toInt()) {
            return
        }
        this.setCurrent(items.indexOf(node))
        this.pickerView()?.`$callMethod`("setItemValue", this, this.current)
    }
    init {
        onMounted(fun(){
            `$dispatch`(this, "PickerView", "_pickerViewUpdateHandler", this, "add")
            this.setCurrent((this.pickerView()?.`$callMethod`("getItemValue", this) ?: 0) as Number)
            // the item height is known once laid out
            this.`$el`?.getAndroidView()?.addOnLayoutChangeListener { _, _, _, _, _, _, _, _, _ -> this.setCurrent(this.current) }
        }
        , __ins)
        onBeforeUnmount(fun(){
            `$dispatch`(this, "PickerView", "_pickerViewUpdateHandler", this, "remove")
        }
        , __ins)
    }
    override fun `$render`(): Any? {
        return _cE("view", _uM("class" to "uni-picker-view-column", "onClick" to _onClick), _uA(
            _cE("view", _uM("class" to "uni-picker-view-content", "style" to _uM("transform" to "translateY(" + (-this.current.toDouble() * this.itemHeight.toDouble()) + "px)")), _uA(
                renderSlot(this.`$slots`, "default")
            ), 4 /* STYLE */)
        ), 8 /* PROPS */, _uA("onClick"))
    }
    companion object {
        var name = "PickerViewColumn"
        val styles: Map<String, Map<String, Map<String, Any?>>> by lazy {
            _nCS(_uA(
                styles0
            ))
        }
        val styles0: Map<String, Map<String, Map<String, Any?>>>
            get() {
                return _uM("uni-picker-view-column" to _uM("" to _uM("flex" to 1, "overflow" to "hidden")))
            }
        var inheritAttrs = true
        var inject: Map<String, Map<String, Any?>> = _uM()
        var emits: Map<String, Any?> = _uM()
        var props: Map<String, Map<String, Any?>> = _nP(_uM())
        var propsNeedCastKeys: UTSArray<String> = UTSArray()
        var components: Map<String, CreateVueComponent> = _uM()
    }
}
