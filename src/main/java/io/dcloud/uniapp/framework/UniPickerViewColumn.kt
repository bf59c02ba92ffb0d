package io.dcloud.uniapp.framework

import io.dcloud.uniapp.runtime.UniElement
import io.dcloud.uniapp.runtime.UniEvent
import io.dcloud.uniapp.runtime.UniTouchEvent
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
 * A vertical drag moves the items with the finger, no further than the first or last item, and on
 * release the column settles on the nearest item and tells the picker when that is a new one.
 */
open class UniPickerViewColumn(__ins: ComponentInternalInstance): VueComponent(__ins) {
    open var current: Number by `$data`
    open var itemHeight: Number by `$data`
    open var offset: Number by `$data`
    private var startY = 0f
    override fun data(): Map<String, Any?> {
        return _uM("current" to 0, "itemHeight" to 0, "offset" to 0)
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
    open var _onTouchstart = ::gen__onTouchstart_fn
    open fun gen__onTouchstart_fn(e: UniTouchEvent) {
        this.startY = e.changedTouches[0].clientY
    }
    open var _onTouchmove = ::gen__onTouchmove_fn
    open fun gen__onTouchmove_fn(e: UniTouchEvent) {
        val density = this.`$el`?.getAndroidView()?.resources?.displayMetrics?.density ?: 1f
        val top = this.current.toDouble() * this.itemHeight.toDouble()
        val bottom = top - (this.items().size - 1) * this.itemHeight.toDouble()
        this.offset = ((e.changedTouches[0].clientY - this.startY) / density).toDouble().coerceIn(Math.min(bottom, 0.0), top)
    }
    open var _onTouchend = ::gen__onTouchend_fn
    open fun gen__onTouchend_fn(e: UniTouchEvent) {
        val moved = if (this.itemHeight.toDouble() > 0) Math.round(this.offset.toDouble() / this.itemHeight.toDouble()).toInt() else 0
        this.offset = 0
        if (moved != 0) {
            this.setCurrent(this.current.toInt() - moved)
            this.pickerView()?.`$callMethod`("setItemValue", this, this.current)
        }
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
        return _cE("view", _uM("class" to "uni-picker-view-column", "onClick" to _onClick, "onTouchstart" to _onTouchstart, "onTouchmove" to _onTouchmove, "onTouchend" to _onTouchend, "onTouchcancel" to _onTouchend), _uA(
            _cE("view", _uM("class" to "uni-picker-view-content", "style" to _uM("transform" to "translateY(" + (-this.current.toDouble() * this.itemHeight.toDouble() + this.offset.toDouble()) + "px)")), _uA(
                renderSlot(this.`$slots`, "default")
            ), 4 /* STYLE */)
        ), 8 /* PROPS */, _uA("onClick", "onTouchstart", "onTouchmove", "onTouchend", "onTouchcancel"))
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
