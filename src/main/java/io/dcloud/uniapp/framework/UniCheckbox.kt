package io.dcloud.uniapp.framework

import io.dcloud.uniapp.UniSDKEngine
import io.dcloud.uniapp.ui.component.ViewComponent
import io.dcloud.uniapp.vue.ComponentInternalInstance
import io.dcloud.uniapp.vue.CreateVueComponent
import io.dcloud.uniapp.vue.VueComponent
import io.dcloud.uniapp.vue.computed
import io.dcloud.uniapp.vue.onBeforeUnmount
import io.dcloud.uniapp.vue.onCreated
import io.dcloud.uniapp.vue.onMounted
import io.dcloud.uniapp.vue.renderSlot
import io.dcloud.uniapp.vue.shared.camelize
import io.dcloud.uniapp.vue.shared.isTrue
import io.dcloud.uniapp.vue._cC
import io.dcloud.uniapp.vue._cE
import io.dcloud.uniapp.vue._nCS
import io.dcloud.uniapp.vue._nP
import io.dcloud.uniapp.vue.shared._nS
import io.dcloud.uniapp.vue.shared._tD
import io.dcloud.uts.Map
import io.dcloud.uts.UTSArray
import io.dcloud.uts._uA
import io.dcloud.uts._uM

open class UniCheckbox(__ins: ComponentInternalInstance):VueComponent(__ins) {
    /**
     * 是否选中 */
    open var checked: Boolean by `$props`
    /**
     * 是否禁用 */
    open var disabled: Boolean by `$props`
    /**
     * checkbox标识 */
    open var value: Any by `$props`
    /**
     * checkbox的颜色 */
    open var color: String by `$props`
    /**
     * checkbox的背景色 */
    open var backgroundColor: String by `$props`
    /**
     * checkbox未选中时的边框颜色 */
    open var borderColor: String by `$props`
    /**
     * checkbox选中时的背景色 */
    open var activeBackgroundColor: String by `$props`
    /**
     * checkbox选中时的边框颜色 */
    open var activeBorderColor: String by `$props`
    /**
     * 当选中时，checkbox勾选图标的颜色 */
    open var iconColor: String by `$props`
    /**
     * 当选中时，checkbox勾选图标的颜色，优先于iconColor */
    open var foreColor: String by `$props`
    /**
     * 当前组件对应的元素
     */
    open var `$uniCheckboxElement`: UniCheckboxElement? by `$data`
    open var icon: String by `$data`
    open var checkboxChecked: Boolean by `$data`
    open var checkboxValue: String by `$data`
    open var checkedStyle: String by `$data`
    open var uncheckedStyle: String by `$data`
    open var iconStyle: String by `$data`
    override fun data(): Map<String, Any?> {
        return _uM<String, Any?>("\$uniCheckboxElement" to null, "icon" to "\uea08", "checkboxChecked" to (this.`$props`.get("checked") as Boolean), "checkboxValue" to "", "checkedStyle" to computed<String>(fun(): String {
            return if (this.disabled) {
                "backgroundColor:#e1e1e1;borderColor:#d1d1d1"
            } else {
                "backgroundColor:" + this.activeBackgroundColor + ";borderColor:" + this.activeBorderColor
            }
        }
        ), "uncheckedStyle" to computed<String>(fun(): String {
            return if (this.disabled) {
                "backgroundColor:#e1e1e1;borderColor:#d1d1d1"
            } else {
                "backgroundColor:" + this.backgroundColor + ";borderColor:" + this.borderColor
            }
        }
        ), "iconStyle" to computed<String>(fun(): String {
            return if (this.disabled) {
                "color: #adadad;"
            } else {
                "color:" + (if (this.foreColor.length > 0) {
                    this.foreColor
                } else {
                    if (this.iconColor.length > 0) {
                        this.iconColor
                    } else {
                        this.color
                    }
                })
            }
        }
        ))
    }
    open var _onClick = ::gen__onClick_fn
    open fun gen__onClick_fn() {
        if (this.disabled) {
            return
        }
        this.checkboxChecked = !this.checkboxChecked
        `$dispatch`(this, "CheckboxGroup", "_changeHandler")
    }
    open var _getChecked = ::gen__getChecked_fn
    open fun gen__getChecked_fn(): Boolean {
        return this.checkboxChecked
    }
    open var _setChecked = ::gen__setChecked_fn
    open fun gen__setChecked_fn(value: Boolean) {
        this.checkboxChecked = value
    }
    init{
        onCreated(fun(){
            this.checkboxValue = this.value.toString()
        }
        , __ins)
        onMounted(fun(){
            this.`$`.`$waitNativeRender` {
                this.`$uniCheckboxElement` = this.`$el` as UniCheckboxElement
                this.`$uniCheckboxElement`!!._getChecked = this._getChecked
                this.`$uniCheckboxElement`!!._setChecked = this._setChecked
                this.`$uniCheckboxElement`!!._initialChecked = this._getChecked.invoke()
                this.`$uniCheckboxElement`!!._getAttribute = fun(localName: String): String? {
                    val valName = camelize(localName)
                    return if (this.`$props`.has(valName)) {
                        val originVal = this.`$props`.get(valName)
                        return if (originVal != null) {
                            originVal.toString()
                        } else {
                            ""
                        };
                    } else {
                        return null;
                    }
                }
            }
            `$dispatch`(this, "CheckboxGroup", "_checkboxGroupUpdateHandler", this, "add")
        }
        , __ins)
        onBeforeUnmount(fun(){
            `$dispatch`(this, "CheckboxGroup", "_checkboxGroupUpdateHandler", this, "remove")
        }
        , __ins)
        this.`$watch`(fun(): Any? {
            return this.checked
        }
        , fun(value: Boolean) {
            this.checkboxChecked = value
        }
        );
        this.`$watch`(fun(): Any? {
            return this.value
        }
        , fun(value: Any) {
            this.checkboxValue = value.toString()
        }
        )
    }
    override fun `$render`(): Any? {
        with (this) {
            val _cache = this.`$`.renderCache
            return _cE("uni-checkbox-element", _uM("dataUncType" to "uni-checkbox", "onClick" to _onClick, "class" to "uni-checkbox"), _uA(
                _cE("view", _uM("class" to "uni-checkbox-input", "style" to _nS(if (this.checkboxChecked) {
                    this.checkedStyle
                } else {
                    this.uncheckedStyle
                })), _uA(
                    if (isTrue(this.checkboxChecked)) {
                        _cE("text", _uM("key" to 0, "class" to "uni-icon", "style" to _nS(this.iconStyle)), _tD(this.icon), 5 /* TEXT, STYLE */)
                    } else {
                        _cC("v-if", true)
                    }
                    ), 4 /* STYLE */),
                renderSlot(this.`$slots`, "default")
            ), 8 /* PROPS */, _uA(
                "onClick"
            ))
        }
    }
    companion object {
        init {
            registerComponent()
        }
        var name = "Checkbox"
        fun registerComponent() {
            UniSDKEngine.registerUniComponent("uni-checkbox-element", ViewComponent::class.java, UniCheckboxElement::class.java);
        }
        public val styles: Map<String, Map<String, Map<String, Any?>>> by lazy {
            _nCS(_uA(
                styles0
            ))
        }
        val styles0: Map<String, Map<String, Map<String, Any?>>>
            get() {
                return _uM("uni-checkbox" to _uM("" to _uM("flexDirection" to "row", "alignItems" to "center")), "uni-checkbox-input" to _uM("" to _uM("justifyContent" to "center", "alignItems" to "center", "position" to "relative", "borderTopWidth" to 1, "borderRightWidth" to 1, "borderBottomWidth" to 1, "borderLeftWidth" to 1, "borderTopStyle" to "solid", "borderRightStyle" to "solid", "borderBottomStyle" to "solid", "borderLeftStyle" to "solid", "borderTopLeftRadius" to 3, "borderTopRightRadius" to 3, "borderBottomRightRadius" to 3, "borderBottomLeftRadius" to 3, "width" to 22, "height" to 22, "marginRight" to 5, "boxSizing" to "content-box")), "uni-icon" to _uM("" to _uM("fontFamily" to "uni-icon", "fontSize" to 16)))
            }
        var inheritAttrs = true
        var inject: Map<String, Map<String, Any?>> = _uM()
        var emits: Map<String, Any?> = _uM()
        var props: Map<String, Map<String, Any?>> = _nP(_uM("checked" to _uM("type" to "Boolean", "default" to false), "disabled" to _uM("type" to "Boolean", "default" to false), "value" to _uM("default" to ""), "color" to _uM("type" to "String", "default" to "#007aff"), "backgroundColor" to _uM("type" to "String", "default" to "#ffffff"), "borderColor" to _uM("type" to "String", "default" to "#d1d1d1"), "activeBackgroundColor" to _uM("type" to "String", "default" to "#ffffff"), "activeBorderColor" to _uM("type" to "String", "default" to "#d1d1d1"), "iconColor" to _uM("type" to "String", "default" to ""), "foreColor" to _uM("type" to "String", "default" to "")))
        var propsNeedCastKeys: UTSArray<String> = _uA(
            "checked",
            "disabled",
            "value",
            "color",
            "backgroundColor",
            "borderColor",
            "activeBackgroundColor",
            "activeBorderColor",
            "iconColor",
            "foreColor"
        )
        var components: Map<String, CreateVueComponent> = _uM()
    }
}
