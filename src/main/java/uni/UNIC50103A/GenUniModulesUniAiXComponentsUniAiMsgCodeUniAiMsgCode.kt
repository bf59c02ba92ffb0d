/*
 * Draws a code block as a column: a small label with the language, or "code" when there is none,
 * followed by one of three bodies. An href shows an image in place of the code. With no href and
 * an empty codeTokens, the raw codeText shows as one text. Otherwise each row of codeTokens
 * becomes a line of spans, and each span's class name picks a colour from styles0. Each body has
 * its own key, so switching from plain text to tokens replaces the node instead of patching it.
 */
package uni.UNIC50103A

import io.dcloud.uniapp.vue.ComponentInternalInstance
import io.dcloud.uniapp.vue.CreateVueComponent
import io.dcloud.uniapp.vue.RenderHelpers
import io.dcloud.uniapp.vue.VueComponent
import io.dcloud.uniapp.vue._cE
import io.dcloud.uniapp.vue._nCS
import io.dcloud.uniapp.vue._nP
import io.dcloud.uniapp.vue._pS
import io.dcloud.uts.Map
import io.dcloud.uts.UTSArray
import io.dcloud.uts._uA
import io.dcloud.uts._uM
import uts.sdk.modules.kuxMarked.IToken

/** A code block: its language, then one line of highlighted spans per row of codeTokens (the plain text until they come). */
open class GenUniModulesUniAiXComponentsUniAiMsgCodeUniAiMsgCode : VueComponent {
    constructor(__ins: ComponentInternalInstance) : super(__ins) {}
    open var codeTokens: UTSArray<UTSArray<IToken>> by `$props`
    open var codeText: String? by `$props`
    open var language: String? by `$props`
    open var href: String? by `$props`
    companion object {
        var setup: (GenUniModulesUniAiXComponentsUniAiMsgCodeUniAiMsgCode) -> Any? = fun(__props: GenUniModulesUniAiXComponentsUniAiMsgCodeUniAiMsgCode): Any? {
            return fun(): Any? {
                val lines = __props.codeTokens
                return _cE("view", _uM("class" to "code-root"), _uA(
                    _cE("text", _uM("class" to "code-lang"), __props.language ?: "code"),
                    if (__props.href != null) {
                        _cE("image", _uM("key" to 0, "class" to "code-image", "src" to __props.href))
                    } else if (lines.length == 0) {
                        _cE("text", _uM("key" to 1, "class" to "code-line"), __props.codeText ?: "")
                    } else {
                        // Rows are keyed by their index i and spans by their index j. Each line is
                        // a text element whose children are the span texts.
                        _cE("view", _uM("key" to 2), RenderHelpers.renderList(lines, fun(line, i, _, _): Any {
                            return _cE("text", _uM("key" to i, "class" to "code-line"), RenderHelpers.renderList(line, fun(token, j, _, _): Any {
                                // A class name with no rule in styles0, such as the "" that
                                // parseCode gives plain text, adds no colour of its own.
                                return _cE("text", _uM("key" to j, "class" to token.className), token.text)
                            }))
                        }))
                    }
                ))
            }
        }
        val styles: Map<String, Map<String, Map<String, Any?>>> by lazy {
            _nCS(_uA(styles0))
        }
        val styles0: Map<String, Map<String, Map<String, Any?>>>
            get() {
                return _uM("code-root" to _pS(_uM("backgroundColor" to "#f6f8fa", "paddingTop" to 6, "paddingLeft" to 8, "paddingRight" to 8, "paddingBottom" to 6)), "code-lang" to _pS(_uM("fontSize" to 12, "color" to "#999")), "code-line" to _pS(_uM("fontSize" to 13, "color" to "#24292e")), "hljs-keyword" to _pS(_uM("color" to "#d73a49")), "hljs-string" to _pS(_uM("color" to "#032f62")), "hljs-number" to _pS(_uM("color" to "#005cc5")), "hljs-comment" to _pS(_uM("color" to "#6a737d")), "hljs-title" to _pS(_uM("color" to "#6f42c1")), "hljs-punctuation" to _pS(_uM("color" to "#24292e")))
            }
        var inheritAttrs = true
        var inject: Map<String, Map<String, Any?>> = _uM()
        var emits: Map<String, Any?> = _uM()
        /**
         * The default is a factory, so each instance gets its own empty array. That empty array is
         * what selects the codeText branch before tokens are passed.
         */
        var props = _nP(_uM("codeTokens" to _uM("type" to "Array", "default" to fun(): UTSArray<UTSArray<IToken>> = _uA()), "codeText" to _uM("type" to "String"), "language" to _uM("type" to "String"), "href" to _uM("type" to "String")))
        var propsNeedCastKeys: UTSArray<String> = _uA()
        var components: Map<String, CreateVueComponent> = _uM()
    }
}
