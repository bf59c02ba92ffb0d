/*
 * Renders one formula node as a single element. It shows a keyed image when the href prop is a
 * non-empty string, and otherwise a text element holding htmlText of the html prop. The
 * companion's setup returns the render function, so the href check runs again on each render, and
 * a node whose href arrives later switches from text to image. The distinct keys 0 and 1 keep the
 * two branches from being patched into each other. Only the text branch has a style class in
 * styles0.
 */
package uni.UNIC50103A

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

/** A formula: its rendered image when there is one (href), else the text of its html. */
open class GenUniModulesUniAiXComponentsKatexElKatexEl : VueComponent {
    constructor(__ins: ComponentInternalInstance) : super(__ins) {}
    open var html: String? by `$props`
    open var href: String? by `$props`
    companion object {
        /** The text of an html fragment: tags dropped, the entities it escapes read back. */
        fun htmlText(html: String): String {
            // Tags are removed first and the entities after, with &amp; last, so "&amp;lt;"
            // becomes the text "&lt;" rather than "<". A lone "<" with no later ">" is kept as it
            // is.
            return html.replace(Regex("<[^>]*>"), "").replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&#39;", "'").replace("&amp;", "&")
        }
        var setup: (GenUniModulesUniAiXComponentsKatexElKatexEl) -> Any? = fun(__props: GenUniModulesUniAiXComponentsKatexElKatexEl): Any? {
            return fun(): Any? {
                val href = __props.href
                // An empty href counts as absent, so "" falls through to the text branch.
                return if (href != null && href.length > 0) {
                    _cE("image", _uM("key" to 0, "class" to "katex-image", "src" to href))
                } else {
                    // A null html renders as an empty text.
                    _cE("text", _uM("key" to 1, "class" to "katex-text"), htmlText(__props.html ?: ""))
                }
            }
        }
        val styles: Map<String, Map<String, Map<String, Any?>>> by lazy {
            _nCS(_uA(styles0))
        }
        val styles0: Map<String, Map<String, Map<String, Any?>>>
            get() {
                return _uM("katex-text" to _pS(_uM("fontSize" to 16, "fontStyle" to "italic")))
            }
        var inheritAttrs = true
        var inject: Map<String, Map<String, Any?>> = _uM()
        var emits: Map<String, Any?> = _uM()
        var props = _nP(_uM("html" to _uM("type" to "String"), "href" to _uM("type" to "String")))
        var propsNeedCastKeys: UTSArray<String> = _uA()
        var components: Map<String, CreateVueComponent> = _uM()
    }
}
