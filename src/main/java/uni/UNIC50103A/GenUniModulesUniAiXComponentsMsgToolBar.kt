/*
 * Shows a row with one tappable text under a message; a tap copies the message's body to the
 * Android clipboard and shows a short toast. setup builds the copy handler once per instance and
 * returns a render function that only wires the handler to the text. The msg prop is required and
 * typed Any, and copy casts it to MsgItem at tap time, so any other value throws a
 * ClassCastException when tapped.
 */
package uni.UNIC50103A

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import io.dcloud.uniapp.UniSDKEngine
import io.dcloud.uniapp.extapi.showToast
import io.dcloud.uniapp.vue.ComponentInternalInstance
import io.dcloud.uniapp.vue.CreateVueComponent
import io.dcloud.uniapp.vue.VueComponent
import io.dcloud.uniapp.vue._cE
import io.dcloud.uniapp.vue._nCS
import io.dcloud.uniapp.vue._nP
import io.dcloud.uniapp.vue._pS
import io.dcloud.uts.Map
import io.dcloud.uts.UTSArray
import io.dcloud.uts._uA
import io.dcloud.uts._uM
import uts.sdk.modules.DCloudUniPrompt.ShowToastOptions

/** The bar under a finished message: copy its body to the clipboard. */
open class GenUniModulesUniAiXComponentsMsgToolBar : VueComponent {
    constructor(__ins: ComponentInternalInstance) : super(__ins) {}
    open var msg: Any by `$props`
    companion object {
        var setup: (GenUniModulesUniAiXComponentsMsgToolBar) -> Any? = fun(__props: GenUniModulesUniAiXComponentsMsgToolBar): Any? {
            // The handler reads __props.msg on each tap, so a parent that swaps the message gets
            // the new body copied.
            val copy = fun() {
                val clipboard = UniSDKEngine.getApplication().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                // "msg" is only the clip's label; pasting apps receive the body as plain text.
                clipboard.setPrimaryClip(ClipData.newPlainText("msg", (__props.msg as MsgItem).body))
                // The toast has no icon and stays for 1500 ms.
                showToast(ShowToastOptions(title = "已复制", icon = "none", duration = 1500))
            }
            return fun(): Any? {
                return _cE("view", _uM("class" to "msg-tool-bar"), _uA(
                    _cE("text", _uM("class" to "tool-btn", "onClick" to copy), "复制")
                ))
            }
        }
        val styles: Map<String, Map<String, Map<String, Any?>>> by lazy {
            _nCS(_uA(styles0))
        }
        val styles0: Map<String, Map<String, Map<String, Any?>>>
            get() {
                return _uM("msg-tool-bar" to _pS(_uM("flexDirection" to "row", "marginTop" to 6)), "tool-btn" to _pS(_uM("fontSize" to 12, "color" to "#888")))
            }
        var inheritAttrs = true
        var inject: Map<String, Map<String, Any?>> = _uM()
        var emits: Map<String, Any?> = _uM()
        var props = _nP(_uM("msg" to _uM("required" to true)))
        var propsNeedCastKeys: UTSArray<String> = _uA()
        var components: Map<String, CreateVueComponent> = _uM()
    }
}
