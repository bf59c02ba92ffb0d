package io.dcloud.uniapp.framework

import io.dcloud.uniapp.UniSDKEngine
import io.dcloud.uniapp.ui.component.ViewComponent
import io.dcloud.uniapp.vue.ComponentInternalInstance
import io.dcloud.uniapp.vue.CreateVueComponent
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

open class UniRadioGroup: VueComponent {
    companion object {
        init {
            registerComponent()
        }
        var name = "RadioGroup"
        val styles: Map<String, Map<String, Map<String, Any>>> by lazy {
            _nCS<Map<String, Map<String, Map<String, Any>>>>(UTSArray()) as Map<String, Map<String, Map<String, Any>>>
        }
        var inheritAttrs = true
        var inject: Map<String, Map<String, Any?>> = _uM<String, Map<String, Any?>>()
        var emits: Map<String, Any?> = _uM<String, Any?>()
        var props: Map<String, Map<String, Any?>> = _nP(_uM<String, Map<String, Any?>>())
        var propsNeedCastKeys: UTSArray<String> = UTSArray<String>()
        var components: Map<String, CreateVueComponent> = _uM<String, CreateVueComponent>()
        fun registerComponent() {
            UniSDKEngine.registerUniComponent(
                "uni-radio-group-element",
                ViewComponent::class.java,
                UniRadioGroupElement::class.java
            )
        }
    }
    open var _radioGroupUpdateHandler = this::gen__radioGroupUpdateHandler_fn;
    open var _changeHandler = this::gen__changeHandler_fn;
    open var _getValue = this::gen__getValue_fn;
    open var _setValue = this::gen__setValue_fn;
    constructor(__ins: ComponentInternalInstance) : super(__ins) {
        // Once the native element exists, hand it this group's value accessors and attribute lookup.
        onMounted(fun(){
            this.`$`.`$waitNativeRender` {
                this.`$uniRadioGroupElement` = this.`$el` as UniRadioGroupElement;
                this.`$uniRadioGroupElement`!!._getValue = this._getValue;
                this.`$uniRadioGroupElement`!!._setValue = this._setValue;
                this.`$uniRadioGroupElement`!!._initialValue = this._getValue();
                this.`$uniRadioGroupElement`!!._getAttribute = fun(name: String): String? {
                    val camelName: String = camelize(name) as String;
                    if (this.`$props`.has(camelName)) {
                        val value = this.`$props`.get(camelName);
                        if (value != null) {
                            return value.toString()
                        }
                        return ""
                    } else {
                        return null
                    }
                };
            }
        }
        , __ins)
    }
    override fun `$render`(): Any? {
        val _cache = this.`$`.renderCache;
        return _cE("uni-radio-group-element", null, _uA(
            renderSlot(this.`$slots`, "default")
        ));
    }
    open var `$radioList`: UTSArray<VueComponent> by `$data`
    open var `$uniRadioGroupElement`: UniRadioGroupElement? by `$data`
    override fun data(): Map<String, Any?> {
        return _uM<String, Any?>(
            "\$radioList" to UTSArray<VueComponent>(),
            "\$uniRadioGroupElement" to null
        )
    }
    open fun gen__radioGroupUpdateHandler_fn(vm: VueComponent, type: String) {
        if (type == "add") {
            this.`$radioList`.push(vm);
        } else {
            val index = this.`$radioList`.indexOf(vm);
            if (index != -1) {
                this.`$radioList`.splice(index, 1);
            }
        }
    }
    open fun gen__changeHandler_fn(vm: VueComponent) {
        val detailValue = vm.`$data`.get("radioValue") as String;
        this._setValue(detailValue);
        this.`$emit`("change", initUniCustomEvent(this.`$uniRadioGroupElement`!!, UniRadioGroupChangeEvent(detailValue)))
    }
    open fun gen__getValue_fn(): String {
        var targetValue = "";
        this.`$radioList`.forEach(fun(vm: VueComponent, index: Number){
            if (vm.`$data`.get("radioChecked") == true) {
                targetValue = vm.`$data`.get("radioValue") as String;
            }
        }
        );
        return targetValue;
    }
    open fun gen__setValue_fn(value: String) {
        this.`$radioList`.forEach(fun(vm: VueComponent, index: Number){
            if (vm.`$data`.get("radioValue") == value) {
                vm.`$data`.set("radioChecked", true);
            } else {
                vm.`$data`.set("radioChecked", false);
            }
        }
        );
    }
}
