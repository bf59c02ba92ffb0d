/*
 * Wraps a TableCell so that every property read and write goes through the uni-app Vue reactive
 * helpers, while the data itself stays on the wrapped raw cell. Each getter passes the raw value
 * and the readonly and shallow flags to _tRG. Each setter first asks __v_canSet, then writes the
 * raw field and reports the old and new values to _tRS. __v_clone wraps the same raw cell again,
 * so wrappers with different flags share one underlying state.
 */
package uts.sdk.modules.kuxMarked

import io.dcloud.uniapp.vue.IUTSReactive
import io.dcloud.uts.UTSArray

class TableCellReactiveObject : TableCell, IUTSReactive<TableCell> {
    /**
     * The raw cell's current values are also passed to the TableCell constructor, but the
     * overridden accessors below never read that copy; they always go to __v_raw.
     */
    constructor(__v_raw: TableCell, __v_isReadonly: Boolean, __v_isShallow: Boolean, __v_skip: Boolean) : super(__v_raw.text, __v_raw.width, __v_raw.tokens, __v_raw.header, __v_raw.align) {
        this.__v_raw = __v_raw
        this.__v_isReadonly = __v_isReadonly
        this.__v_isShallow = __v_isShallow
        this.__v_skip = __v_skip
    }

    override var __v_raw: TableCell
    override var __v_isReadonly: Boolean
    override var __v_isShallow: Boolean
    override var __v_skip: Boolean
    /**
     * Only the flags change: the clone keeps the same __v_raw, so a write through either wrapper
     * is seen by both.
     */
    override fun __v_clone(__v_isReadonly: Boolean, __v_isShallow: Boolean, __v_skip: Boolean): TableCellReactiveObject {
        return TableCellReactiveObject(__v_raw, __v_isReadonly, __v_isShallow, __v_skip);
    }
    override var text: String
        get() {
            return io.dcloud.uniapp.vue._tRG(__v_raw, "text", __v_raw.text, __v_isReadonly, __v_isShallow);
        }
        set(value) {
            // When __v_canSet refuses the key, the assignment is silently dropped and no change is
            // reported.
            if (!__v_canSet("text")) {
                return;
            }
            // The old value has to be captured before the raw field is overwritten, so that _tRS
            // receives both the previous and the new value.
            val _old_text = __v_raw.text;
            __v_raw.text = value;
            io.dcloud.uniapp.vue._tRS(__v_raw, "text", _old_text, value);
        }
    override var width: Number?
        get() {
            return io.dcloud.uniapp.vue._tRG(__v_raw, "width", __v_raw.width, __v_isReadonly, __v_isShallow);
        }
        set(value) {
            if (!__v_canSet("width")) {
                return;
            }
            val _old_width = __v_raw.width;
            __v_raw.width = value;
            io.dcloud.uniapp.vue._tRS(__v_raw, "width", _old_width, value);
        }
    override var tokens: UTSArray<NodesToken>
        get() {
            return io.dcloud.uniapp.vue._tRG(__v_raw, "tokens", __v_raw.tokens, __v_isReadonly, __v_isShallow);
        }
        set(value) {
            if (!__v_canSet("tokens")) {
                return;
            }
            val _old_tokens = __v_raw.tokens;
            __v_raw.tokens = value;
            io.dcloud.uniapp.vue._tRS(__v_raw, "tokens", _old_tokens, value);
        }
    override var header: Boolean
        get() {
            return io.dcloud.uniapp.vue._tRG(__v_raw, "header", __v_raw.header, __v_isReadonly, __v_isShallow);
        }
        set(value) {
            if (!__v_canSet("header")) {
                return;
            }
            val _old_header = __v_raw.header;
            __v_raw.header = value;
            io.dcloud.uniapp.vue._tRS(__v_raw, "header", _old_header, value);
        }
    override var align: String?
        get() {
            return io.dcloud.uniapp.vue._tRG(__v_raw, "align", __v_raw.align, __v_isReadonly, __v_isShallow);
        }
        set(value) {
            if (!__v_canSet("align")) {
                return;
            }
            val _old_align = __v_raw.align;
            __v_raw.align = value;
            io.dcloud.uniapp.vue._tRS(__v_raw, "align", _old_align, value);
        }

    /**
     * Both TableCell and IUTSReactive supply this method, so Kotlin requires an explicit choice;
     * here the reactive version is used.
     */
    override fun toJSON(): Any? {
        return super<IUTSReactive>.toJSON()
    }

    override fun toLog(): Any? {
        return super<IUTSReactive>.toLog()
    }

    override fun toLogV2Simple(): Any? {
        return super<IUTSReactive>.toLogV2Simple()
    }
}
