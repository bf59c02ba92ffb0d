/*
 * Renders a markdown table node as a column of row views: the header cells first, then one row per
 * entry of rows. A local row function maps a list of TableCell to text elements with an inline
 * width taken from each cell. Columns therefore line up only as far as the cells of a column carry
 * equal widths. The tableNode prop is typed Any and cast to NodesToken on each render, and any
 * other value throws.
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
import io.dcloud.uniapp.vue.shared._nS
import io.dcloud.uts.Map
import io.dcloud.uts.UTSArray
import io.dcloud.uts._uA
import io.dcloud.uts._uM
import uts.sdk.modules.kuxMarked.NodesToken
import uts.sdk.modules.kuxMarked.TableCell

/** A markdown table: the header row, then the rows, each cell at the width the parser measured. */
open class GenUniModulesUniAiXComponentsUniAiMsgTableTableAndroid : VueComponent {
    constructor(__ins: ComponentInternalInstance) : super(__ins) {}
    open var tableNode: Any by `$props`
    companion object {
        var setup: (GenUniModulesUniAiXComponentsUniAiMsgTableTableAndroid) -> Any? = fun(__props: GenUniModulesUniAiXComponentsUniAiMsgTableTableAndroid): Any? {
            // Declared inside setup, it is created once per instance and shared by the header and
            // body rows of every render.
            fun row(cells: UTSArray<TableCell>, cls: String): Any {
                return _cE("view", _uM("class" to cls), RenderHelpers.renderList(cells, fun(cell, i, _, _): Any {
                    // cell.width goes into the style unchanged, so its unit is whatever the cell
                    // holds.
                    return _cE("text", _uM("key" to i, "class" to "table-cell", "style" to _nS(_uM("width" to cell.width))), cell.text)
                }))
            }
            return fun(): Any? {
                val node = __props.tableNode as NodesToken
                return _cE("view", _uM("class" to "table"), _uA(
                    row(node.header ?: _uA(), "table-row table-header"),
                    *(node.rows ?: _uA()).map { row(it, "table-row") }.toTypedArray()
                ))
            }
        }
        val styles: Map<String, Map<String, Map<String, Any?>>> by lazy {
            _nCS(_uA(styles0))
        }
        val styles0: Map<String, Map<String, Map<String, Any?>>>
            get() {
                return _uM("table-row" to _pS(_uM("flexDirection" to "row")), "table-header" to _pS(_uM("backgroundColor" to "#f5f5f5")), "table-cell" to _pS(_uM("fontSize" to 14, "paddingTop" to 4, "paddingBottom" to 4)))
            }
        var inheritAttrs = true
        var inject: Map<String, Map<String, Any?>> = _uM()
        var emits: Map<String, Any?> = _uM()
        var props = _nP(_uM("tableNode" to _uM("required" to true)))
        var propsNeedCastKeys: UTSArray<String> = _uA()
        var components: Map<String, CreateVueComponent> = _uM()
    }
}
