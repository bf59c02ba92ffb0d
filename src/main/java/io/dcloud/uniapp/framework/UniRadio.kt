/*
 * A single radio button that keeps its own checked state in radioChecked. That state is seeded
 * from the checked prop and overwritten whenever the prop changes. A tap only ever checks it and
 * passes the component to the enclosing RadioGroup through $dispatch. Unchecking comes from the
 * prop or from whatever the group does. The radio joins the group on mount and leaves it before
 * unmount. The circle's colours come from a computed string that depends on disabled, the checked
 * state and the colour props.
 */
package io.dcloud.uniapp.framework

import io.dcloud.uniapp.vue.ComponentInternalInstance
import io.dcloud.uniapp.vue.CreateVueComponent
import io.dcloud.uniapp.vue.VueComponent
import io.dcloud.uniapp.vue.computed
import io.dcloud.uniapp.vue.onBeforeUnmount
import io.dcloud.uniapp.vue.onCreated
import io.dcloud.uniapp.vue.onMounted
import io.dcloud.uniapp.vue.renderSlot
import io.dcloud.uniapp.vue._cC
import io.dcloud.uniapp.vue._cE
import io.dcloud.uniapp.vue._nCS
import io.dcloud.uniapp.vue._nP
import io.dcloud.uniapp.vue.shared.isTrue
import io.dcloud.uniapp.vue.shared._nS
import io.dcloud.uts.Map
import io.dcloud.uts.UTSArray
import io.dcloud.uts._uA
import io.dcloud.uts._uM

open class UniRadio(__ins: ComponentInternalInstance): VueComponent(__ins) {
    open var checked: Boolean by `$props`
    open var disabled: Boolean by `$props`
    open var value: Any by `$props`
    open var color: String by `$props`
    open var backgroundColor: String by `$props`
    open var borderColor: String by `$props`
    open var activeBackgroundColor: String by `$props`
    open var activeBorderColor: String by `$props`
    open var iconColor: String by `$props`
    open var foreColor: String by `$props`
    open var radioChecked: Boolean by `$data`
    open var radioValue: String by `$data`
    open var inputStyle: String by `$data`
    override fun data(): Map<String, Any?> {
        // radioValue starts empty and is filled in onCreated. inputStyle holds a computed, so it
        // updates when disabled, radioChecked or a colour prop changes.
        return _uM<String, Any?>("radioChecked" to (this.`$props`.get("checked") as Boolean), "radioValue" to "", "inputStyle" to computed<String>(fun(): String {
            // Disabled is checked first, so a disabled radio shows the grey circle even while
            // checked.
            if (this.disabled) {
                return "backgroundColor:#e1e1e1;borderColor:#d1d1d1"
            }
            if (!this.radioChecked) {
                return "backgroundColor:" + this.backgroundColor + ";borderColor:" + this.borderColor
            }
            // Empty active colours fall back: the background to color, and the border to whichever
            // background was chosen. With the defaults, a checked circle is #007aff in both fill
            // and border.
            val active = if (this.activeBackgroundColor.length > 0) this.activeBackgroundColor else this.color
            return "backgroundColor:" + active + ";borderColor:" + (if (this.activeBorderColor.length > 0) this.activeBorderColor else active)
        }
        ))
    }
    open var _onClick = ::gen__onClick_fn
    open fun gen__onClick_fn() {
        // A tap on a checked radio does nothing. A radio is never unchecked by its own tap, and
        // the group is not told twice.
        if (this.disabled || this.radioChecked) {
            return
        }
        this.radioChecked = true
        // radioChecked is already true when the group's handler runs.
        `$dispatch`(this, "RadioGroup", "_changeHandler", this)
    }
    init {
        onCreated(fun(){
            // Kept as a string, so a number value 1 and the string "1" both give "1".
            this.radioValue = this.value.toString()
        }
        , __ins)
        onMounted(fun(){
            `$dispatch`(this, "RadioGroup", "_radioGroupUpdateHandler", this, "add")
        }
        , __ins)
        onBeforeUnmount(fun(){
            `$dispatch`(this, "RadioGroup", "_radioGroupUpdateHandler", this, "remove")
        }
        , __ins)
        // Fires only when the prop value changes. A local tap that set radioChecked therefore
        // stays until the prop itself changes.
        this.`$watch`(fun(): Any? {
            return this.checked
        }
        , fun(value: Boolean) {
            this.radioChecked = value
        }
        )
        this.`$watch`(fun(): Any? {
            return this.value
        }
        , fun(value: Any) {
            this.radioValue = value.toString()
        }
        )
    }
    override fun `$render`(): Any? {
        // foreColor takes precedence over iconColor, and white is used when both are empty.
        val icon = if (this.foreColor.length > 0) this.foreColor else if (this.iconColor.length > 0) this.iconColor else "#ffffff"
        return _cE("view", _uM("class" to "uni-radio", "onClick" to _onClick), _uA(
            _cE("view", _uM("class" to "uni-radio-input", "style" to _nS(this.inputStyle)), _uA(
                if (isTrue(this.radioChecked)) {
                    // The dot is rendered only while checked. When disabled it is grey whatever
                    // the icon colour.
                    _cE("view", _uM("key" to 0, "class" to "uni-radio-dot", "style" to _nS("backgroundColor:" + (if (this.disabled) "#adadad" else icon))))
                } else {
                    _cC("v-if", true)
                }
            ), 4 /* STYLE */),
            renderSlot(this.`$slots`, "default")
        ), 8 /* PROPS */, _uA("onClick"))
    }
    companion object {
        var name = "Radio"
        val styles: Map<String, Map<String, Map<String, Any?>>> by lazy {
            _nCS(_uA(
                styles0
            ))
        }
        val styles0: Map<String, Map<String, Map<String, Any?>>>
            get() {
                return _uM("uni-radio" to _uM("" to _uM("flexDirection" to "row", "alignItems" to "center")), "uni-radio-input" to _uM("" to _uM("justifyContent" to "center", "alignItems" to "center", "borderTopWidth" to 1, "borderRightWidth" to 1, "borderBottomWidth" to 1, "borderLeftWidth" to 1, "borderTopStyle" to "solid", "borderRightStyle" to "solid", "borderBottomStyle" to "solid", "borderLeftStyle" to "solid", "borderTopLeftRadius" to 16, "borderTopRightRadius" to 16, "borderBottomRightRadius" to 16, "borderBottomLeftRadius" to 16, "width" to 22, "height" to 22, "marginRight" to 5)), "uni-radio-dot" to _uM("" to _uM("width" to 8, "height" to 8, "marginTop" to 7, "marginLeft" to 7, "borderTopLeftRadius" to 4, "borderTopRightRadius" to 4, "borderBottomRightRadius" to 4, "borderBottomLeftRadius" to 4)))
            }
        var inheritAttrs = true
        var inject: Map<String, Map<String, Any?>> = _uM()
        var emits: Map<String, Any?> = _uM()
        /**
         * value has no type, so any value is accepted and turned into a string in radioValue.
         */
        var props: Map<String, Map<String, Any?>> = _nP(_uM("checked" to _uM("type" to "Boolean", "default" to false), "disabled" to _uM("type" to "Boolean", "default" to false), "value" to _uM("default" to ""), "color" to _uM("type" to "String", "default" to "#007aff"), "backgroundColor" to _uM("type" to "String", "default" to "#ffffff"), "borderColor" to _uM("type" to "String", "default" to "#d1d1d1"), "activeBackgroundColor" to _uM("type" to "String", "default" to ""), "activeBorderColor" to _uM("type" to "String", "default" to ""), "iconColor" to _uM("type" to "String", "default" to ""), "foreColor" to _uM("type" to "String", "default" to "")))
        var propsNeedCastKeys: UTSArray<String> = _uA("checked", "disabled", "value", "color", "backgroundColor", "borderColor", "activeBackgroundColor", "activeBorderColor", "iconColor", "foreColor")
        var components: Map<String, CreateVueComponent> = _uM()
    }
}
