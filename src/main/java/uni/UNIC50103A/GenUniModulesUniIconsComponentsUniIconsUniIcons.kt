/*
 * Renders a text element whose content is a glyph looked up by the type prop in a small fixed
 * table, coloured and sized from props. An unknown type, or the default empty one, finds no entry
 * and renders an empty text. The element still takes its place, with nothing drawn. Size is a
 * count of pixels given as a string.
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

/** A named icon (the types the chat uses) at a size and colour. */
open class GenUniModulesUniIconsComponentsUniIconsUniIcons : VueComponent {
    constructor(__ins: ComponentInternalInstance) : super(__ins) {}
    open var type: String by `$props`
    open var color: String by `$props`
    open var size: String by `$props`
    companion object {
        /**
         * Only these four type names have a glyph; any other name renders nothing. The map is
         * built once in the companion and shared by all instances.
         */
        val glyphs = _uM("more-filled" to "\u22ef", "gear-filled" to "\u2699", "up" to "\u25b4", "down" to "\u25be")
        var setup: (GenUniModulesUniIconsComponentsUniIconsUniIcons) -> Any? = fun(__props: GenUniModulesUniIconsComponentsUniIconsUniIcons): Any? {
            return fun(): Any? {
                // A size of "24" becomes fontSize "24px". A missing glyph gives "".
                return _cE("text", _uM("class" to "uni-icons", "style" to _nS(_uM("color" to __props.color, "fontSize" to __props.size + "px"))), glyphs[__props.type] ?: "", 5)
            }
        }
        val styles: Map<String, Map<String, Map<String, Any?>>> by lazy {
            _nCS(_uA(styles0))
        }
        val styles0: Map<String, Map<String, Map<String, Any?>>>
            get() {
                return _uM("uni-icons" to _pS(_uM("lineHeight" to 1)))
            }
        var inheritAttrs = true
        var inject: Map<String, Map<String, Any?>> = _uM()
        var emits: Map<String, Any?> = _uM()
        var props = _nP(_uM("type" to _uM("type" to "String", "default" to ""), "color" to _uM("type" to "String", "default" to "#333"), "size" to _uM("type" to "String", "default" to "24")))
        var propsNeedCastKeys: UTSArray<String> = _uA()
        var components: Map<String, CreateVueComponent> = _uM()
    }
}
