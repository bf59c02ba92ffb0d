/*
 * Holds a table cell's text and required tokens; width and align default to null and header to
 * false.
 */
package uts.sdk.modules.kuxMarked

import io.dcloud.uniapp.vue.UTSReactiveObject
import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSArray

open class TableCell (
    @JsonNotNull
    open var text: String,
    open var width: Number? = null,

    @JsonNotNull
    open var tokens: UTSArray<NodesToken>,

    @JsonNotNull
    open var header: Boolean = false,
    open var align: String? = null
) : UTSReactiveObject() {

    /**
     * Reactive wrapping hands this instance and the three flags, unchanged, to
     * TableCellReactiveObject.
     */
    override fun __v_create(__v_isReadonly: Boolean, __v_isShallow: Boolean, __v_skip: Boolean): UTSReactiveObject {
        return TableCellReactiveObject(this, __v_isReadonly, __v_isShallow, __v_skip)
    }
}
