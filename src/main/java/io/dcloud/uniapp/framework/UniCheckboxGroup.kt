package io.dcloud.uniapp.framework

import io.dcloud.uniapp.UniSDKEngine
import io.dcloud.uniapp.ui.component.ViewComponent
import io.dcloud.uniapp.vue.ComponentInternalInstance
import io.dcloud.uniapp.vue.CreateVueComponent
import io.dcloud.uniapp.vue.VNode
import io.dcloud.uniapp.vue.VueComponent
import io.dcloud.uniapp.vue._cE
import io.dcloud.uniapp.vue._nCS
import io.dcloud.uniapp.vue._nP
import io.dcloud.uniapp.vue.onMounted
import io.dcloud.uniapp.vue.renderSlot
import io.dcloud.uniapp.vue.shared.camelize
import io.dcloud.uts.Map
import io.dcloud.uts.UTSArray
import io.dcloud.uts._uA
import io.dcloud.uts._uM

@Suppress("UNCHECKED_CAST", "USELESS_CAST")
open class UniCheckboxGroup(__ins: ComponentInternalInstance): VueComponent(__ins) {
    open var `$uniCheckboxGroupElement`: UniCheckboxGroupElement? by `$data`
    open var `$checkboxList`: UTSArray<VueComponent> by `$data`
    open var `_checkboxGroupUpdateHandler` = ::gen__checkboxGroupUpdateHandler_fn
    open var `_changeHandler` = ::gen__changeHandler_fn
    open var `_getValue` = ::gen__getValue_fn
    open var `_setValue` = ::gen__setValue_fn
    init {
        onMounted(fun() {
            this.`$`.`$waitNativeRender`(fun() {
                this.`$uniCheckboxGroupElement` = this.`$el` as UniCheckboxGroupElement
                this.`$uniCheckboxGroupElement`!!.`_getValue` = this.`_getValue`
                this.`$uniCheckboxGroupElement`!!.`_setValue` = this.`_setValue`
                this.`$uniCheckboxGroupElement`!!.`_initialValue` = this.`_getValue`()
                // Attributes are resolved through the camelized prop names
                this.`$uniCheckboxGroupElement`!!.`_getAttribute` = fun(key: String): String? {
                    val camelizeKey = camelize(key)
                    if (this.`$props`.has(camelizeKey)) {
                        return this.`$props`[camelizeKey]?.toString() ?: ""
                    } else {
                        return null
                    }
                }
            })
        }
        , __ins)
    }
    override fun `$render`(): Any? {
        val _ctx = this
        val _cache = this.`$`.renderCache
        return _cE("uni-checkbox-group-element", null, _uA<VNode>(
            renderSlot(_ctx.`$slots`, "default")
        ))
    }
    override fun data(): Map<String, Any?> {
        return _uM(
            "\$uniCheckboxGroupElement" to null,
            "\$checkboxList" to UTSArray<VueComponent>()
        )
    }
    open fun gen__checkboxGroupUpdateHandler_fn(vm: VueComponent, type: String) {
        if (type == "add") {
            this.`$checkboxList`.push(vm)
        } else {
            val index = this.`$checkboxList`.indexOf(vm)
            if (index != -1) {
                this.`$checkboxList`.splice(index, 1)
            }
        }
    }
    open fun gen__changeHandler_fn() {
        this.`$emit`("change", initUniCustomEvent(this.`$uniCheckboxGroupElement`!!, UniCheckboxGroupChangeEvent(
            this.`_getValue`()
        )))
    }
    open fun gen__getValue_fn(): UTSArray<String> {
        val list = UTSArray<String>()
        for (checkBox in this.`$checkboxList`) {
            val data = checkBox.`$data`
            if (data.get("checkboxChecked") as Boolean) {
                list.push(data["checkboxValue"] as String)
            }
        }
        return list
    }
    open fun gen__setValue_fn(valueArray: UTSArray<String>) {
        for (checkBox in this.`$checkboxList`) {
            val data = checkBox.`$data`
            if (valueArray.indexOf(data["checkboxValue"] as String) != -1) {
                data.set("checkboxChecked", true)
            } else {
                data.set("checkboxChecked", false)
            }
        }
    }
    companion object {
        init {
            registerComponent()
        }
        var name = "CheckboxGroup"
        val styles: Map<String, Map<String, Map<String, Any>>> by lazy { 
            _nCS(UTSArray())
         }
        var inheritAttrs = true
        var inject: Map<String, Map<String, Any?>> = _uM()
        var emits: Map<String, Any?> = _uM()
        var props: Map<String, Map<String, Any?>> = _nP(_uM())
        var propsNeedCastKeys: UTSArray<String> = UTSArray()
        var components: Map<String, CreateVueComponent> = _uM()
        fun registerComponent() {
            UniSDKEngine.registerUniComponent("uni-checkbox-group-element", ViewComponent::class.java, UniCheckboxGroupElement::class.java)
        }
    }
}
