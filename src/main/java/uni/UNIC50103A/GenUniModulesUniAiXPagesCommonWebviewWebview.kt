/*
 * A page that fills itself with a single web-view whose src is the url page option, URI-decoded.
 * setup reads and decodes the option once, and the render function reuses that same string on
 * every render.
 */
package uni.UNIC50103A

import io.dcloud.uniapp.framework.Page
import io.dcloud.uniapp.vue.ComponentInternalInstance
import io.dcloud.uniapp.vue.CreateVueComponent
import io.dcloud.uniapp.vue._cE
import io.dcloud.uniapp.vue._nCS
import io.dcloud.uniapp.vue._nP
import io.dcloud.uniapp.vue._pS
import io.dcloud.uts.Map
import io.dcloud.uts.UTSArray
import io.dcloud.uts._uA
import io.dcloud.uts._uM
import io.dcloud.uts.decodeURIComponent

/** The page a link of an answer opens: its `url` query, decoded, in a web-view. */
open class GenUniModulesUniAiXPagesCommonWebviewWebview : Page {
    constructor(__ins: ComponentInternalInstance) : super(__ins) {}
    companion object {
        var setup: (GenUniModulesUniAiXPagesCommonWebviewWebview) -> Any? = fun(__props: GenUniModulesUniAiXPagesCommonWebviewWebview): Any? {
            // A missing url gives "", and a null result from decodeURIComponent also falls back to
            // "", so the web-view gets an empty src. For example, "a%2Fb" becomes "a/b".
            val url = decodeURIComponent(__props.options["url"] ?: "") ?: ""
            return fun(): Any? {
                return _cE("web-view", _uM("class" to "webview", "src" to url))
            }
        }
        val styles: Map<String, Map<String, Map<String, Any?>>> by lazy {
            _nCS(_uA(styles0))
        }
        val styles0: Map<String, Map<String, Map<String, Any?>>>
            get() {
                // Both sizes at 100% make the web-view cover the whole page.
                return _uM("webview" to _pS(_uM("width" to "100%", "height" to "100%")))
            }
        var inheritAttrs = true
        var inject: Map<String, Map<String, Any?>> = _uM()
        var emits: Map<String, Any?> = _uM()
        var props = _nP(_uM())
        var propsNeedCastKeys: UTSArray<String> = _uA()
        var components: Map<String, CreateVueComponent> = _uM()
    }
}
