package io.dcloud.uniapp.framework

import io.dcloud.uniapp.UniSDKEngine
import io.dcloud.uniapp.extapi.navigateBack
import io.dcloud.uniapp.extapi.navigateTo
import io.dcloud.uniapp.extapi.reLaunch
import io.dcloud.uniapp.extapi.redirectTo
import io.dcloud.uniapp.extapi.switchTab
import io.dcloud.uniapp.framework.extapi.NavigateBackOptions
import io.dcloud.uniapp.framework.extapi.NavigateToOptions
import io.dcloud.uniapp.framework.extapi.ReLaunchOptions
import io.dcloud.uniapp.framework.extapi.RedirectToOptions
import io.dcloud.uniapp.framework.extapi.SwitchTabOptions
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
import io.dcloud.uts._uA
import io.dcloud.uts._uM
import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.UTSArray
import io.dcloud.uts.console
import io.dcloud.uts.toString

open class UniNavigator: VueComponent {
    constructor(__ins: ComponentInternalInstance): super(__ins) {
        onMounted(fun(){
            this.`$`.`$waitNativeRender`(fun(){
                `$uniNavigatorElement` = this.`$el` as UniNavigatorElement;
                // Expose the component's props as element attributes
                `$uniNavigatorElement`!!._getAttribute = fun(attr: String): String? {
                    var prop: String = camelize(attr);
                    if (`$props`.has(prop)) {
                        val value = `$props`[prop];
                        if (value != null) {
                            return value.toString(10);
                        }
                        return "";
                    }
                    return null;
                };
            });
        }, __ins);
    }
    override fun `$render`(): Any? {
        val _ctx = this
        val _cache = _ctx.`$`.renderCache
        return _cE("uni-navigator-element", _uM("onClick" to _ctx._onClick, "hoverClass" to _ctx.hoverClass, "hoverStopPropagation" to _ctx.hoverStopPropagation, "hoverStartTime" to _ctx.hoverStartTime, "hoverStayTime" to _ctx.hoverStayTime), _uA(
            renderSlot(_ctx.`$slots`, "default")
        ), 8, _uA(
            "onClick",
            "hoverClass",
            "hoverStopPropagation",
            "hoverStartTime",
            "hoverStayTime"
        ))
    }
    open var url: String by `$props`
    open var openType: String by `$props`
    open var delta: Number by `$props`
    open var animationType: String by `$props`
    open var animationDuration: Number by `$props`
    open var hoverClass: String by `$props`
    open var hoverStopPropagation: Boolean by `$props`
    open var hoverStartTime: Number by `$props`
    open var hoverStayTime: Number by `$props`
    open var `$uniNavigatorElement`: UniNavigatorElement? by `$data`
    override fun `data`(): Map<String, Any?> {
        return _uM("\$uniNavigatorElement" to null)
    }
    open var _onClick = ::gen__onClick_fn
    open fun gen__onClick_fn() {
        val _url: String = url;
        val _time: Number = animationDuration;
        when (openType) {
            "navigate" -> navigateTo(NavigateToOptions(url = _url, animationType = if (animationType.length > 0) {
                animationType
            } else {
                "pop-in"
            }, animationDuration = _time));
            "redirect" -> redirectTo(RedirectToOptions(url = _url));
            "switchTab" -> switchTab(SwitchTabOptions(url = _url));
            "reLaunch" -> reLaunch(ReLaunchOptions(url = _url));
            "navigateBack" -> navigateBack(NavigateBackOptions(delta = delta, animationType = if (animationType.length > 0) {
                animationType
            } else {
                "pop-out"
            }, animationDuration = _time));
            "exit" -> UTSAndroid.exit();
            else -> console.log("<navigator/> openType attribute invalid");
        }
    }
    companion object {
        init {
            registerComponent()
        }
        var name = "Navigator"
        val styles: Map<String, Map<String, Map<String, Any?>>> by lazy {
            _nCS(_uA(
                styles0
            ))
        }
        val styles0: Map<String, Map<String, Map<String, Any?>>>
            get() {
                return _uM("navigator-hover" to _uM("" to _uM("backgroundColor" to "rgba(0,0,0,0.1)", "opacity" to 0.7)))
            }
        var inheritAttrs = true
        var inject: Map<String, Map<String, Any?>> = _uM()
        var emits: Map<String, Any?> = _uM()
        var props: Map<String, Map<String, Any?>> = _nP(_uM("url" to _uM("type" to "String", "default" to ""), "openType" to _uM("type" to "String", "default" to "navigate"), "delta" to _uM("type" to "Number", "default" to 1), "animationType" to _uM("type" to "String", "default" to ""), "animationDuration" to _uM("type" to "Number", "default" to 300), "hoverClass" to _uM("type" to "String", "default" to "navigator-hover"), "hoverStopPropagation" to _uM("type" to "Boolean", "default" to false), "hoverStartTime" to _uM("type" to "Number", "default" to 50), "hoverStayTime" to _uM("type" to "Number", "default" to 600)))
        var propsNeedCastKeys: UTSArray<String> = _uA(
            "url",
            "openType",
            "delta",
            "animationType",
            "animationDuration",
            "hoverClass",
            "hoverStopPropagation",
            "hoverStartTime",
            "hoverStayTime"
        )
        var components: Map<String, CreateVueComponent> = _uM()
        fun registerComponent(){
            UniSDKEngine.registerUniComponent("uni-navigator-element", ViewComponent::class.java, UniNavigatorElement::class.java)
        }
    }
}
