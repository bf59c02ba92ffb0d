/*
 * Renders one text element whose only character is the code prop read as a hexadecimal code point,
 * drawn in the module's icon font family. Colour and size come from props with defaults, and size
 * is a count of pixels given as a string. The style map is rebuilt on each render, so prop changes
 * apply on the next render.
 */
package uni.UNIC50103A

import io.dcloud.uniapp.vue.ComponentInternalInstance
import io.dcloud.uniapp.vue.CreateVueComponent
import io.dcloud.uniapp.vue.VueComponent
import io.dcloud.uniapp.vue._cE
import io.dcloud.uniapp.vue._nCS
import io.dcloud.uniapp.vue._nP
import io.dcloud.uniapp.vue._pS
import io.dcloud.uniapp.vue.shared._nS
import io.dcloud.uts.Map
import io.dcloud.uts.UTSArray
import io.dcloud.uts._uA
import io.dcloud.uts._uM

/** One glyph of the module's icon font, given by its code point in hex (e.g. "e639"), colour and size. */
open class GenUniModulesUniAiXComponentsUniAiIconUniAiIcon : VueComponent {
    constructor(__ins: ComponentInternalInstance) : super(__ins) {}
    open var code: String by `$props`
    open var color: String by `$props`
    open var size: String by `$props`
    companion object {
        var setup: (GenUniModulesUniAiXComponentsUniAiIconUniAiIcon) -> Any? = fun(__props: GenUniModulesUniAiXComponentsUniAiIconUniAiIcon): Any? {
            return fun(): Any? {
                // The code "e627" parses to 0xE627, and Character.toChars gives its UTF-16 form,
                // which is a surrogate pair above 0xFFFF. A code that is not valid hex throws
                // NumberFormatException. A size of "16" becomes fontSize "16px".
                return _cE("text", _uM("class" to "uni-ai-icon", "style" to _nS(_uM("color" to __props.color, "fontSize" to __props.size + "px"))), String(Character.toChars(__props.code.toInt(16))), 5)
            }
        }
        val styles: Map<String, Map<String, Map<String, Any?>>> by lazy {
            _nCS(_uA(styles0))
        }
        val styles0: Map<String, Map<String, Map<String, Any?>>>
            get() {
                return _uM("uni-ai-icon" to _pS(_uM("fontFamily" to "uniAiIconFontFamily")))
            }
        var inheritAttrs = true
        var inject: Map<String, Map<String, Any?>> = _uM()
        var emits: Map<String, Any?> = _uM()
        /**
         * Each default applies only when the parent passes nothing for that prop.
         */
        var props = _nP(_uM("code" to _uM("type" to "String", "default" to "e627"), "color" to _uM("type" to "String", "default" to "#666"), "size" to _uM("type" to "String", "default" to "16")))
        var propsNeedCastKeys: UTSArray<String> = _uA()
        var components: Map<String, CreateVueComponent> = _uM()
    }
}
