/*
 * Renders an AI message table by passing its required tableNode prop straight through to one
 * platform table component, and holds no state of its own. Setup runs once per instance and
 * returns a render closure that reads tableNode on every render, so a new value from the parent
 * reaches the child. The style maps define light and dark theme colour variables and a rule for
 * the table's class.
 */
package uni.UNIC50103A

import io.dcloud.uniapp.vue.ComponentInternalInstance
import io.dcloud.uniapp.vue.CreateVueComponent
import io.dcloud.uniapp.vue.VueComponent
import io.dcloud.uniapp.vue.getCurrentInstance
import io.dcloud.uniapp.vue.unref
import io.dcloud.uniapp.vue._cV
import io.dcloud.uniapp.vue._nCS
import io.dcloud.uniapp.vue._nP
import io.dcloud.uniapp.vue._pS
import io.dcloud.uts.Map
import io.dcloud.uts.UTSArray
import io.dcloud.uts._uA
import io.dcloud.uts._uM

open class GenUniModulesUniAiXComponentsUniAiMsgTableUniAiMsgTable : VueComponent {
    constructor(__ins: ComponentInternalInstance) : super(__ins) {}
    /**
     * Backed by the props map, so it always holds the parent's current value; props declares no
     * type for it, so any value is accepted.
     */
    open var tableNode: Any by `$props`
    companion object {
        @Suppress("UNUSED_PARAMETER", "UNUSED_VARIABLE")
        var setup: (GenUniModulesUniAiXComponentsUniAiMsgTableUniAiMsgTable) -> Any? = fun(__props: GenUniModulesUniAiXComponentsUniAiMsgTableUniAiMsgTable): Any? {
            val __ins = getCurrentInstance()!!
            val __ctx = __ins.proxy as GenUniModulesUniAiXComponentsUniAiMsgTableUniAiMsgTable
            val __cache = __ins.renderCache
            // Render function: forwards the table node to the platform table component
            return fun(): Any? {
                // Patch flag 8, with a list holding only tableNode, makes the renderer compare
                // just that prop on updates.
                return _cV(unref(GenUniModulesUniAiXComponentsUniAiMsgTableTableAndroidClass), _uM("tableNode" to __props.tableNode), null, 8, _uA(
                    "tableNode"
                ))
            }
        }
        
        /**
         * Built once, on first access, by normalizing styles0, while styles0 builds a new map on
         * every read.
         */
        val styles: Map<String, Map<String, Map<String, Any?>>> by lazy {
            _nCS(_uA(
                styles0
            ))
        }
        
            val styles0: Map<String, Map<String, Map<String, Any?>>>
                get() {
                    return _uM("ui-theme-light" to _pS(_uM("--uni-table-bg-color" to "#fff", "--uni-table-border-color" to "#ebeef5", "--uni-table-color" to "#333")), "ui-theme-dark" to _pS(_uM("--uni-table-bg-color" to "#25282c", "--uni-table-border-color" to "#333", "--uni-table-color" to "#fff")), "uni-ai-msg-table" to _pS(_uM("width" to "100%", "marginBottom" to 10)))
                }
            
        var inheritAttrs: Boolean = true
        var inject: Map<String, Map<String, Any?>> = _uM()
        var emits: Map<String, Any?> = _uM()
        var props: Map<String, Map<String, Any?>> = _nP(_uM("tableNode" to _uM("required" to true)))
        var propsNeedCastKeys: UTSArray<String> = UTSArray()
        var components: Map<String, CreateVueComponent> = _uM()
    }
}
