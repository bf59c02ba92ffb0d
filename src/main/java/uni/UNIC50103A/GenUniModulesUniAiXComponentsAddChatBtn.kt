/*
 * Renders one tappable view with a text label. Its handler first adds a chat through getUniAi()
 * and then emits click with no payload, so the parent hears only after the store already holds the
 * new chat.
 */
package uni.UNIC50103A

import io.dcloud.uniapp.vue.ComponentInternalInstance
import io.dcloud.uniapp.vue.CreateVueComponent
import io.dcloud.uniapp.vue.VueComponent
import io.dcloud.uniapp.vue._cE
import io.dcloud.uniapp.vue._nCS
import io.dcloud.uniapp.vue._nP
import io.dcloud.uniapp.vue._pS
import io.dcloud.uniapp.vue.getCurrentInstance
import io.dcloud.uts.Map
import io.dcloud.uts.UTSArray
import io.dcloud.uts._uA
import io.dcloud.uts._uM

/** The "new chat" button: it starts an empty chat in the store, then tells the parent (click). */
open class GenUniModulesUniAiXComponentsAddChatBtn : VueComponent {
    constructor(__ins: ComponentInternalInstance) : super(__ins) {}
    companion object {
        var setup: (GenUniModulesUniAiXComponentsAddChatBtn) -> Any? = fun(__props: GenUniModulesUniAiXComponentsAddChatBtn): Any? {
            // The instance is captured during setup, because getCurrentInstance answers only while
            // setup runs. Calling it later inside addChat would not find this component.
            val __ins = getCurrentInstance()!!
            val addChat = fun() {
                // If addChat throws, the emit below never runs.
                getUniAi().addChat()
                __ins.emit("click")
            }
            return fun(): Any? {
                return _cE("view", _uM("class" to "add-chat-btn", "onClick" to addChat), _uA(
                    _cE("text", _uM("class" to "add-chat-text"), "+ 新对话")
                ))
            }
        }
        val styles: Map<String, Map<String, Map<String, Any?>>> by lazy {
            _nCS(_uA(styles0))
        }
        val styles0: Map<String, Map<String, Map<String, Any?>>>
            get() {
                return _uM("add-chat-btn" to _pS(_uM("marginTop" to 10, "marginBottom" to 10, "paddingTop" to 8, "paddingBottom" to 8, "paddingLeft" to 12, "backgroundColor" to "#e8f0fe")), "add-chat-text" to _pS(_uM("color" to "#3c76e4", "fontSize" to 15)))
            }
        var inheritAttrs = true
        var inject: Map<String, Map<String, Any?>> = _uM()
        /**
         * Declaring click in emits makes it a component event. A parent's onClick then listens for
         * this emit instead of falling through to the root view as a native click.
         */
        var emits: Map<String, Any?> = _uM("click" to null)
        var props = _nP(_uM())
        var propsNeedCastKeys: UTSArray<String> = _uA()
        var components: Map<String, CreateVueComponent> = _uM()
    }
}
