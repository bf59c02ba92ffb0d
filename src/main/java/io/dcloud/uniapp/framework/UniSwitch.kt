package io.dcloud.uniapp.framework

import io.dcloud.uniapp.UniSDKEngine
import io.dcloud.uniapp.runtime.UniElement
import io.dcloud.uniapp.runtime.UniEvent
import io.dcloud.uniapp.runtime.UniPointerEvent
import io.dcloud.uniapp.ui.component.ViewComponent
import io.dcloud.uniapp.vue.ComponentInternalInstance
import io.dcloud.uniapp.vue.CreateVueComponent
import io.dcloud.uniapp.vue.VueComponent
import io.dcloud.uniapp.vue.WatchOptions
import io.dcloud.uniapp.vue._cC
import io.dcloud.uniapp.vue._cE
import io.dcloud.uniapp.vue._nCS
import io.dcloud.uniapp.vue._nP
import io.dcloud.uniapp.vue.computed
import io.dcloud.uniapp.vue.onMounted
import io.dcloud.uniapp.vue.shared._nC
import io.dcloud.uniapp.vue.shared._nS
import io.dcloud.uniapp.vue.shared.camelize
import io.dcloud.uts.Map
import io.dcloud.uts._uM
import io.dcloud.uts._uA
import kotlin.reflect.KFunction

open class UniSwitch(`__ins`: ComponentInternalInstance): VueComponent(`__ins`) {
    open var checked: Boolean by `$props`
    open var disabled: Boolean by `$props`
    open var backgroundColor: String by `$props`
    open var activeBackgroundColor: String by `$props`
    open var color: String by `$props`
    open var foreColor: String by `$props`
    open var activeForeColor: String by `$props`
    open var type: String by `$props`
    open var checkedInternal: Boolean by `$data`
    open var `$switchElement`: UniSwitchElement? by `$data`
    open var trackStyle: String by `$data`
    open var thumbStyle: String by `$data`
    open var _onClick: KFunction<Unit> = ::gen__onClick_fn
    override fun `$render`(): Any? {
        val _ctx = this
        val _cache = this.`$`.renderCache
        return _cE("uni-switch-element", _uM("class" to _nC(_uA("uni-switch", if (_ctx.disabled) "uni-switch-disabled" else ""))), _uA(
            if(_ctx.type == "switch") {
                _cE("view", _uM("key" to 0, "class" to "uni-switch-input", "ref" to "switchTrack", "style" to _nS(_ctx.trackStyle), "onClick" to _ctx._onClick), _uA(
                    _cE("view", _uM("class" to _nC(_uA("uni-switch-thumb", if (_ctx.checkedInternal) "uni-switch-thumb-checked" else "")), "style" to _nS(_ctx.thumbStyle)), null, 6)
                ), 12, _uA(
                    "onClick"
                ))
            } else {
                _cC("v-if", true)
            }
        ), 2)
    }
    open fun gen__onClick_fn(e: UniPointerEvent) {
        if (disabled) return
        `$switchElement`!!.value = (!`$switchElement`!!.value);
        `$emit`("change", initUniCustomEvent<UniSwitchChangeEvent>(`$switchElement`!! as UniElement, UniSwitchChangeEvent(`$switchElement`!!.value)))
    }
    init {
        val this_ = this
        onMounted(fun(){
            this_.`$`.`$waitNativeRender`(fun(){
                this_.`$switchElement` = this_.`$el` as UniSwitchElement
                this_.`$switchElement`!!._getAttribute = fun(name: String): String? {
                    val propName = camelize(name)
                    return if (this_.`$props`.has(propName)) {
                        this_.`$props`[propName]?.toString() ?: ""
                    } else {
                        null
                    }
                }
                this_.`$switchElement`!!.onValueChanged = fun(value){
                    this_.checkedInternal = value
                }
                this_.`$switchElement`!!._initialValue = this_.checked
                this_.`$switchElement`!!.value = this_.checked
            })
        }, __ins)
        `$watch`(fun(): Boolean {
            return this_.checked
        }
        , fun(checked: Boolean){
            if (this_.`$switchElement` != null) {
                this_.`$switchElement`!!.value = checked
            }
        }
        , WatchOptions())
    }
    companion object {
        init {
            registerComponent()
        }
        var name = "Switch"
        val styles: Map<String, Map<String, Map<String, Any?>>> by lazy {
            _nCS(_uA(
                styles0
            ))
        }
        var inheritAttrs = true
        var inject: Map<String, Map<String, Any?>> = _uM()
        var props = _nP(_uM("checked" to _uM("type" to "Boolean", "default" to false), "disabled" to _uM("type" to "Boolean", "default" to false), "backgroundColor" to _uM("type" to "String", "default" to "#e9e9ea"), "activeBackgroundColor" to _uM("type" to "String", "default" to ""), "color" to _uM("type" to "String", "default" to "#007aff"), "foreColor" to _uM("type" to "String", "default" to "#fff"), "activeForeColor" to _uM("type" to "String", "default" to "#fff"), "type" to _uM("type" to "String", "default" to "switch")))
        var propsNeedCastKeys = _uA(
            "checked",
            "disabled",
            "backgroundColor",
            "activeBackgroundColor",
            "color",
            "foreColor",
            "activeForeColor",
            "type"
        )
        var emits: Map<String, Any?> = _uM()
        var components: Map<String, CreateVueComponent> = _uM()
        val styles0: Map<String, Map<String, Map<String, Any?>>>
            get() {
                return _uM("uni-switch" to _uM("" to _uM("flexDirection" to "row", "overflow" to "visible")), "uni-switch-input" to _uM("" to _uM("boxSizing" to "border-box", "position" to "relative", "flexDirection" to "row", "backgroundColor" to "#e9e9ea", "borderTopWidth" to 2, "borderRightWidth" to 2, "borderBottomWidth" to 2, "borderLeftWidth" to 2, "borderTopStyle" to "solid", "borderRightStyle" to "solid", "borderBottomStyle" to "solid", "borderLeftStyle" to "solid", "borderTopColor" to "#e9e9ea", "borderRightColor" to "#e9e9ea", "borderBottomColor" to "#e9e9ea", "borderLeftColor" to "#e9e9ea", "borderTopLeftRadius" to 16, "borderTopRightRadius" to 16, "borderBottomRightRadius" to 16, "borderBottomLeftRadius" to 16, "width" to 52, "height" to 32, "transitionDuration" to "0.1s", "transitionProperty" to "backgroundColor,borderColor", "overflow" to "visible")), "uni-switch-thumb" to _uM("" to _uM("width" to 28, "height" to 28, "backgroundColor" to "#ffffff", "borderTopLeftRadius" to 15, "borderTopRightRadius" to 15, "borderBottomRightRadius" to 15, "borderBottomLeftRadius" to 15, "transitionDuration" to "0.3s", "transitionProperty" to "transform", "transform" to "translateX(0px)", "overflow" to "visible")), "uni-switch-thumb-checked" to _uM("" to _uM("transform" to "translateX(20px)")), "uni-switch-disabled" to _uM("" to _uM("opacity" to 0.7)), "@TRANSITION" to _uM("uni-switch-input" to _uM("duration" to "0.1s", "property" to "backgroundColor,borderColor"), "uni-switch-thumb" to _uM("duration" to "0.3s", "property" to "transform")))
            }
        fun registerComponent() {
            UniSDKEngine.registerUniComponent("uni-switch-element", ViewComponent::class.java, UniSwitchElement::class.java);
        }
    }
    override fun data(): Map<String, Any?> {
        val _ctx = this
        return _uM("checkedInternal" to false, "\$switchElement" to null, "trackStyle" to computed(fun(): String {
            var color: String
            color = if (_ctx.activeBackgroundColor.length > 0) {
                _ctx.activeBackgroundColor
            } else {
                _ctx.color
            }
            if (!_ctx.checkedInternal) {
                color = _ctx.backgroundColor
            }
            return "backgroundColor:" + color + ";borderColor:" + color + ";"
        }
        ), "thumbStyle" to computed(fun(): String {
            return "backgroundColor:" + (if (_ctx.checkedInternal) _ctx.activeForeColor else _ctx.foreColor) + ";"
        }
        ))
    }
}
