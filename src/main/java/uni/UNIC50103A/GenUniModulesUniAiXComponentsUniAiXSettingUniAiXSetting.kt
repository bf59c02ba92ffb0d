/*
 * A panel toggled by the show data field: open() and close() set it, and $render returns a v-if
 * comment node while it is false. switchTheme flips the theme on getUniAi().setting between
 * "light" and "dark". The label reads that same field on each render, so its text follows whatever
 * the store holds. Unlike the other components here, this one overrides data and $render directly
 * instead of using a setup function.
 */
package uni.UNIC50103A

import io.dcloud.uniapp.vue.ComponentInternalInstance
import io.dcloud.uniapp.vue.CreateVueComponent
import io.dcloud.uniapp.vue.VueComponent
import io.dcloud.uniapp.vue._cC
import io.dcloud.uniapp.vue._cE
import io.dcloud.uniapp.vue._nCS
import io.dcloud.uniapp.vue._nP
import io.dcloud.uniapp.vue._pS
import io.dcloud.uts.Map
import io.dcloud.uts.UTSArray
import io.dcloud.uts._uA
import io.dcloud.uts._uM

/** The settings panel: hidden until `open()`; it shows the store's theme, which a tap switches. */
open class GenUniModulesUniAiXComponentsUniAiXSettingUniAiXSetting : VueComponent {
    constructor(__ins: ComponentInternalInstance) : super(__ins) {}
    open var show: Boolean by `$data`
    /**
     * show starts false, so a freshly mounted panel draws nothing until open() is called.
     */
    override fun data(): kotlin.collections.Map<String, Any?> = _uM("show" to false)
    open fun open() {
        show = true
    }
    open fun close() {
        show = false
    }
    open fun switchTheme() {
        val setting = getUniAi().setting
        // Any value other than "light", including null, becomes "light".
        setting.theme = if (setting.theme == "light") "dark" else "light"
    }
    override fun `$render`(): Any? {
        if (!show) {
            // The comment node stands in for the panel while it is hidden.
            return _cC("v-if", true)
        }
        return _cE("view", _uM("class" to "setting-panel"), _uA(
            _cE("text", _uM("class" to "setting-title"), "设置"),
            _cE("text", _uM("class" to "setting-item", "onClick" to ::switchTheme), "主题：" + (if (getUniAi().setting.theme == "light") "浅色" else "深色")),
            _cE("text", _uM("class" to "setting-close", "onClick" to ::close), "关闭")
        ))
    }
    companion object {
        val styles: Map<String, Map<String, Map<String, Any?>>> by lazy {
            _nCS(_uA(styles0))
        }
        val styles0: Map<String, Map<String, Map<String, Any?>>>
            get() {
                return _uM("setting-panel" to _pS(_uM("paddingTop" to 10, "paddingLeft" to 12, "paddingBottom" to 10)), "setting-title" to _pS(_uM("fontSize" to 16)), "setting-item" to _pS(_uM("marginTop" to 10, "fontSize" to 14)), "setting-close" to _pS(_uM("marginTop" to 10, "color" to "#3c76e4")))
            }
        var inheritAttrs = true
        var inject: Map<String, Map<String, Any?>> = _uM()
        var emits: Map<String, Any?> = _uM()
        var props = _nP(_uM())
        var propsNeedCastKeys: UTSArray<String> = _uA()
        var components: Map<String, CreateVueComponent> = _uM()
    }
}
