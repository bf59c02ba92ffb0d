package io.dcloud.uniapp.framework

import io.dcloud.uniapp.UniSDKEngine
import io.dcloud.uniapp.ui.component.ViewComponent
import io.dcloud.uniapp.vue.ComponentInternalInstance
import io.dcloud.uniapp.vue.CreateVueComponent
import io.dcloud.uniapp.vue.VueComponent
import io.dcloud.uniapp.vue.WatchOptions
import io.dcloud.uniapp.vue.onCreated
import io.dcloud.uniapp.vue.onMounted
import io.dcloud.uniapp.vue._nCS
import io.dcloud.uniapp.vue._nP
import io.dcloud.uniapp.vue._cE
import io.dcloud.uniapp.vue.renderSlot
import io.dcloud.uniapp.vue.shared.camelize
import io.dcloud.uts.Map
import io.dcloud.uts.UTSArray
import io.dcloud.uts._uA
import io.dcloud.uts._uM
import io.dcloud.uts.compareTo

@Suppress("UNCHECKED_CAST", "USELESS_CAST")
open class UniPickerView : VueComponent {
    open var value: UTSArray<Number> by `$props`
    open var indicatorStyle: String by `$props`
    open var maskTopStyle: String by `$props`
    open var maskBottomStyle: String by `$props`
    open var `$uniPickerViewElement`: UniPickerViewElement? by `$data`
    open var `$items`: UTSArray<VueComponent> by `$data`
    open var valueSync: UTSArray<Number> by `$data`
    constructor(__ins: ComponentInternalInstance): super(__ins) {
        onCreated(fun(){
            this.valueSync = this.value.slice()
        }
        , __ins)
        onMounted(fun(){
            this.`$`.`$waitNativeRender`(fun(){
                this.`$uniPickerViewElement` = this.`$el` as UniPickerViewElement
                this.`$uniPickerViewElement`!!._getAttribute = fun(name: String): String? {
                    val name = camelize(name)
                    if (this.`$props`.has(name)) {
                        val value = this.`$props`[name]
                        return if (value != null) {
                            value.toString()
                        } else {
                            ""
                        }
                    }
                    return null
                }
            }
            )
        }
        , __ins)
        this.`$watch`(fun(): UTSArray<Number> {
            return this.value
        }
        , fun(value: UTSArray<Number>){
            value.forEach(fun(value: Number, index: Number){
                if (this.`$items`.length > index) {
                    this.`$items`[index].`$callMethod`("setCurrent", value)
                }
            }
            )
            this.valueSync = value.slice()
        }
        , WatchOptions(deep = true))
    }
    override fun data(): Map<String, Any?> {
        return _uM("\$uniPickerViewElement" to null, "\$items" to UTSArray<VueComponent>(), "valueSync" to UTSArray<Number>())
    }
    open var _pickerViewUpdateHandler = ::gen__pickerViewUpdateHandler_fn
    open fun gen__pickerViewUpdateHandler_fn(vm: VueComponent, type: String) {
        if (type == "add") {
            this.`$items`.push(vm)
            if (this.`$items`.length > this.valueSync.length) {
                this.valueSync.push(0)
            }
        } else {
            val index = this.`$items`.indexOf(vm)
            if (index != -1) {
                this.`$items`.splice(index, 1)
                this.valueSync.splice(index, 1)
            }
        }
    }
    open var getItemValue = ::gen_getItemValue_fn
    open fun gen_getItemValue_fn(vm: VueComponent): Number {
        val index = this.`$items`.indexOf(vm)
        if (index != -1 && this.value.length > index) {
            return this.value[index]
        }
        return 0
    }
    open var setItemValue = ::gen_setItemValue_fn
    open fun gen_setItemValue_fn(vm: VueComponent, itemValue: Number) {
        val index = this.`$items`.indexOf(vm)
        if (index != -1) {
            if (this.valueSync.length > index) {
                this.valueSync[index] = itemValue
            }
            this.`$emit`("change", initUniCustomEvent(this.`$uniPickerViewElement`!!, UniPickerViewChangeEvent(this.valueSync.slice())))
        }
    }
    companion object {
        init {
            registerComponent()
        }
        var name = "PickerView"
        var inheritAttrs = true
        var inject: Map<String, Map<String, Any?>> = _uM()
        var emits: Map<String, Any?> = _uM()
        var props = _nP(_uM("value" to _uM("type" to "Array", "default" to UTSArray<Number>()), "indicatorStyle" to _uM("type" to "String", "default" to ""), "maskTopStyle" to _uM("type" to "String", "default" to ""), "maskBottomStyle" to _uM("type" to "String", "default" to "")))
        var propsNeedCastKeys = _uA(
            "value",
            "indicatorStyle",
            "maskTopStyle",
            "maskBottomStyle"
        )
        var components: Map<String, CreateVueComponent> = _uM()
        fun registerComponent() {
            UniSDKEngine.registerUniComponent("uni-picker-view-element", ViewComponent::class.java, UniPickerViewElement::class.java)
        }
        val styles: Map<String, Map<String, Map<String, Any>>> by lazy {
            _nCS(_uA(
                getStyles0()
            ))
        }
        fun getStyles0(): Map<String, Map<String, Map<String, Any>>> {
            return _uM("uni-picker-view" to _uM("" to _uM("position" to "relative")), "uni-picker-view-wrapper" to _uM("" to _uM("display" to "flex", "flexDirection" to "row", "position" to "absolute", "top" to 0, "left" to 0, "right" to 0, "bottom" to 0, "overflow" to "hidden")))
        }
    }
    override fun `$render`(): Any? {
        val _ctx = this
        val _cache = this.`$`.renderCache
        return _cE("uni-picker-view-element", _uM("class" to "uni-picker-view"), _uA(
            _cE("view", _uM("class" to "uni-picker-view-wrapper"), _uA(
                renderSlot(_ctx.`$slots`, "default")
            ))
        ))
    }
}
