/*
 * Wraps a NodesToken so that every property read and write goes to the wrapped token, __v_raw,
 * through the reactive helpers from io.dcloud.uniapp.vue. Every getter hands _tRG the wrapped
 * token, the property key, the current raw value and the readonly and shallow flags, and returns
 * what _tRG gives back. Every setter first asks __v_canSet about its key and returns without
 * change if refused. Otherwise it saves the old value, writes the new one onto __v_raw and reports
 * both to _tRS. Clones made by __v_clone share the same wrapped token, so a write through one
 * wrapper is seen by the others.
 */
package uts.sdk.modules.kuxMarked

import io.dcloud.uniapp.vue.IUTSReactive
import io.dcloud.uniapp.vue._tRG
import io.dcloud.uniapp.vue._tRS
import io.dcloud.uts.UTSArray

/**
 * Is both a NodesToken, so it can stand wherever one is expected, and an IUTSReactive over
 * NodesToken; the overrides below make the NodesToken view read from and write to __v_raw instead
 * of the inherited state.
 */
class NodesTokenReactiveObject: NodesToken, IUTSReactive<NodesToken> {
    /**
     * The token that all reads and writes are forwarded to; nothing in this class reassigns it
     * after the constructor, and __v_clone passes this same instance on.
     */
    override var __v_raw: NodesToken;
    /**
     * Passed as the readonly argument to every _tRG call; __v_clone takes fresh values for all
     * three flags instead of copying these.
     */
    override var __v_isReadonly: Boolean;
    override var __v_isShallow: Boolean;
    override var __v_skip: Boolean;
    /**
     * Seeds the NodesToken super constructor with the raw token's values as they are at this
     * moment. Each of those properties is overridden below, so later reads go to __v_raw rather
     * than to these seeded copies.
     */
    constructor(__v_raw: NodesToken, __v_isReadonly: Boolean, __v_isShallow: Boolean, __v_skip: Boolean) : super(type = __v_raw.type, raw = __v_raw.raw, text = __v_raw.text, html = __v_raw.html, tokens = __v_raw.tokens, checked = __v_raw.checked, codeBlockStyle = __v_raw.codeBlockStyle, lang = __v_raw.lang, escaped = __v_raw.escaped, tag = __v_raw.tag, href = __v_raw.href, title = __v_raw.title, depth = __v_raw.depth, pre = __v_raw.pre, block = __v_raw.block, ordered = __v_raw.ordered, start = __v_raw.start, loose = __v_raw.loose, items = __v_raw.items, task = __v_raw.task, align = __v_raw.align, header = __v_raw.header, rows = __v_raw.rows, inLink = __v_raw.inLink, inRawBlock = __v_raw.inRawBlock, codeTokens = __v_raw.codeTokens, isClose = __v_raw.isClose, deepIndex = __v_raw.deepIndex, orderedIndex = __v_raw.orderedIndex, class_ = __v_raw.class_, uniqueId = __v_raw.uniqueId) {
        this.__v_raw = __v_raw
        this.__v_isReadonly = __v_isReadonly
        this.__v_isShallow = __v_isShallow
        this.__v_skip = __v_skip
    }
    /**
     * Picks IUTSReactive's toJSON with super<IUTSReactive>, so serialization follows the reactive
     * interface's version rather than any inherited through NodesToken; toLog and toLogV2Simple
     * below make the same choice.
     */
    override open fun toJSON(): Any? {
        return super<IUTSReactive>.toJSON()
    }
    override open fun toLog(): Any? {
        return super<IUTSReactive>.toLog()
    }
    override open fun toLogV2Simple(): Any? {
        return super<IUTSReactive>.toLogV2Simple()
    }
    /**
     * Builds a fresh wrapper around the same __v_raw with the flags given, not this wrapper's own.
     * For example, a readonly clone of a writable wrapper still shares its token, so writes made
     * through the writable one show up when the clone is read.
     */
    override open fun __v_clone(__v_isReadonly: Boolean, __v_isShallow: Boolean, __v_skip: Boolean): NodesTokenReactiveObject {
        return NodesTokenReactiveObject(this.__v_raw, __v_isReadonly, __v_isShallow, __v_skip)
    }
    /**
     * Reads __v_raw.type, not the copy handed to the super constructor, so a change made directly
     * on the wrapped token is visible here; the getter returns whatever _tRG returns for that
     * value.
     */
    override var type: String?
        get() = _tRG(this.__v_raw, "type", this.__v_raw.type, this.__v_isReadonly, this.__v_isShallow)
        set(value) {
            // When __v_canSet refuses the key, the setter returns silently: no write happens, _tRS
            // is not called and the caller gets no error.
            if (!this.__v_canSet("type")) {
                return
            }
            // The old value must be read before the assignment on the next line; reading it
            // afterwards would hand _tRS the new value twice.
            val oldValue = this.__v_raw.type
            this.__v_raw.type = value
            // _tRS receives the raw token, not this wrapper, along with the key and both values;
            // every setter below repeats these four steps with its own key.
            _tRS(this.__v_raw, "type", oldValue, value)
        }
    /**
     * Same get and set pattern as type, with the getter written as a block.
     */
    override var raw: String?
        get() {
            return _tRG(this.__v_raw, "raw", this.__v_raw.raw, this.__v_isReadonly, this.__v_isShallow)
        }
        set(value) {
            if (!this.__v_canSet("raw")) {
                return
            }
            val oldValue = this.__v_raw.raw
            this.__v_raw.raw = value
            _tRS(this.__v_raw, "raw", oldValue, value)
        }
    override var text: String?
        get() {
            return _tRG(this.__v_raw, "text", this.__v_raw.text, this.__v_isReadonly, this.__v_isShallow)
        }
        set(value) {
            if (!this.__v_canSet("text")) {
                return
            }
            val oldValue = this.__v_raw.text
            this.__v_raw.text = value
            _tRS(this.__v_raw, "text", oldValue, value)
        }
    override var html: String?
        get() {
            return _tRG(this.__v_raw, "html", this.__v_raw.html, this.__v_isReadonly, this.__v_isShallow)
        }
        set(value) {
            if (!this.__v_canSet("html")) {
                return
            }
            val oldValue = this.__v_raw.html
            this.__v_raw.html = value
            _tRS(this.__v_raw, "html", oldValue, value)
        }
    /**
     * The array is forwarded as a single value. Assigning a new array runs this setter and _tRS,
     * but pushing into or editing the array returned by the getter does not pass through this
     * setter.
     */
    override var tokens: UTSArray<NodesToken>?
        get() = _tRG(this.__v_raw, "tokens", this.__v_raw.tokens, this.__v_isReadonly, this.__v_isShallow)
        set(value) {
            if (!this.__v_canSet("tokens")) {
                return
            }
            val oldValue = this.__v_raw.tokens
            this.__v_raw.tokens = value
            _tRS(this.__v_raw, "tokens", oldValue, value)
        }
    override var checked: Boolean?
        get() = _tRG(this.__v_raw, "checked", this.__v_raw.checked, this.__v_isReadonly, this.__v_isShallow)
        set(value) {
            if (!this.__v_canSet("checked")) {
                return
            }
            val oldValue = this.__v_raw.checked
            this.__v_raw.checked = value
            _tRS(this.__v_raw, "checked", oldValue, value)
        }
    override var codeBlockStyle: String?
        get() = _tRG(this.__v_raw, "codeBlockStyle", this.__v_raw.codeBlockStyle, this.__v_isReadonly, this.__v_isShallow)
        set(value) {
            if (!this.__v_canSet("codeBlockStyle")) {
                return
            }
            val oldValue = this.__v_raw.codeBlockStyle
            this.__v_raw.codeBlockStyle = value
            _tRS(this.__v_raw, "codeBlockStyle", oldValue, value)
        }
    override var lang: String?
        get() = _tRG(this.__v_raw, "lang", this.__v_raw.lang, this.__v_isReadonly, this.__v_isShallow)
        set(value) {
            if (!this.__v_canSet("lang")) {
                return
            }
            val oldValue = this.__v_raw.lang
            this.__v_raw.lang = value
            _tRS(this.__v_raw, "lang", oldValue, value)
        }
    /**
     * As with the other Boolean? fields, null is kept apart from false; the setter stores null as
     * given and reports it to _tRS.
     */
    override var escaped: Boolean?
        get() = _tRG(this.__v_raw, "escaped", this.__v_raw.escaped, this.__v_isReadonly, this.__v_isShallow)
        set(value) {
            if (!this.__v_canSet("escaped")) {
                return
            }
            val oldValue = this.__v_raw.escaped
            this.__v_raw.escaped = value
            _tRS(this.__v_raw, "escaped", oldValue, value)
        }
    override var tag: String?
        get() = _tRG(this.__v_raw, "tag", this.__v_raw.tag, this.__v_isReadonly, this.__v_isShallow)
        set(value) {
            if (!this.__v_canSet("tag")) {
                return
            }
            val oldValue = this.__v_raw.tag
            this.__v_raw.tag = value
            _tRS(this.__v_raw, "tag", oldValue, value)
        }
    override var href: String?
        get() = _tRG(this.__v_raw, "href", this.__v_raw.href, this.__v_isReadonly, this.__v_isShallow)
        set(value) {
            if (!this.__v_canSet("href")) {
                return
            }
            val oldValue = this.__v_raw.href
            this.__v_raw.href = value
            _tRS(this.__v_raw, "href", oldValue, value)
        }
    override var title: String?
        get() = _tRG(this.__v_raw, "title", this.__v_raw.title, this.__v_isReadonly, this.__v_isShallow)
        set(value) {
            if (!this.__v_canSet("title")) {
                return
            }
            val oldValue = this.__v_raw.title
            this.__v_raw.title = value
            _tRS(this.__v_raw, "title", oldValue, value)
        }
    /**
     * Worked case: with __v_raw.depth at 2, setting depth = 3 leaves __v_raw.depth at 3 and calls
     * _tRS with old value 2 and new value 3, provided __v_canSet allows "depth".
     */
    override var depth: Number?
        get() = _tRG(this.__v_raw, "depth", this.__v_raw.depth, this.__v_isReadonly, this.__v_isShallow)
        set(value) {
            if (!this.__v_canSet("depth")) {
                return
            }
            val oldValue = this.__v_raw.depth
            this.__v_raw.depth = value
            // There is no equality check: setting depth from 2 to 2 still writes the value and
            // still calls _tRS with 2 and 2.
            _tRS(this.__v_raw, "depth", oldValue, value)
        }
    override var pre: Boolean?
        get() = _tRG(this.__v_raw, "pre", this.__v_raw.pre, this.__v_isReadonly, this.__v_isShallow)
        set(value) {
            if (!this.__v_canSet("pre")) {
                return
            }
            val oldValue = this.__v_raw.pre
            this.__v_raw.pre = value
            _tRS(this.__v_raw, "pre", oldValue, value)
        }
    override var block: Boolean?
        get() = _tRG(this.__v_raw, "block", this.__v_raw.block, this.__v_isReadonly, this.__v_isShallow)
        set(value) {
            if (!this.__v_canSet("block")) {
                return
            }
            val oldValue = this.__v_raw.block
            this.__v_raw.block = value
            _tRS(this.__v_raw, "block", oldValue, value)
        }
    override var ordered: Boolean?
        get() = _tRG(this.__v_raw, "ordered", this.__v_raw.ordered, this.__v_isReadonly, this.__v_isShallow)
        set(value) {
            if (!this.__v_canSet("ordered")) {
                return
            }
            val oldValue = this.__v_raw.ordered
            this.__v_raw.ordered = value
            _tRS(this.__v_raw, "ordered", oldValue, value)
        }
    /**
     * start is Any?, so whatever _tRG returns is passed on unchecked.
     */
    override var start: Any?
        get() = _tRG(this.__v_raw, "start", this.__v_raw.start, this.__v_isReadonly, this.__v_isShallow)
        set(value) {
            if (!this.__v_canSet("start")) {
                return
            }
            // The setter takes any value, including null, with no type check before it reaches
            // __v_raw.start.
            val oldValue = this.__v_raw.start
            this.__v_raw.start = value
            _tRS(this.__v_raw, "start", oldValue, value)
        }
    override var loose: Boolean?
        get() = _tRG(this.__v_raw, "loose", this.__v_raw.loose, this.__v_isReadonly, this.__v_isShallow)
        set(value) {
            if (!this.__v_canSet("loose")) {
                return
            }
            val oldValue = this.__v_raw.loose
            this.__v_raw.loose = value
            _tRS(this.__v_raw, "loose", oldValue, value)
        }
    /**
     * items is an array of NodesToken like tokens and follows the same rule: only replacing the
     * whole array reaches _tRS.
     */
    override var items: UTSArray<NodesToken>?
        get() = _tRG(this.__v_raw, "items", this.__v_raw.items, this.__v_isReadonly, this.__v_isShallow)
        set(value) {
            if (!this.__v_canSet("items")) {
                return
            }
            val oldValue = this.__v_raw.items
            this.__v_raw.items = value
            _tRS(this.__v_raw, "items", oldValue, value)
        }
    override var task: Boolean?
        get() = _tRG(this.__v_raw, "task", this.__v_raw.task, this.__v_isReadonly, this.__v_isShallow)
        set(value) {
            if (!this.__v_canSet("task")) {
                return
            }
            val oldValue = this.__v_raw.task
            this.__v_raw.task = value
            _tRS(this.__v_raw, "task", oldValue, value)
        }
    override var align: UTSArray<String>?
        get() = _tRG(this.__v_raw, "align", this.__v_raw.align, this.__v_isReadonly, this.__v_isShallow)
        set(value) {
            if (!this.__v_canSet("align")) {
                return
            }
            val oldValue = this.__v_raw.align
            this.__v_raw.align = value
            _tRS(this.__v_raw, "align", oldValue, value)
        }
    override var header: UTSArray<TableCell>?
        get() = _tRG(this.__v_raw, "header", this.__v_raw.header, this.__v_isReadonly, this.__v_isShallow)
        set(value) {
            if (!this.__v_canSet("header")) {
                return
            }
            val oldValue = this.__v_raw.header
            this.__v_raw.header = value
            _tRS(this.__v_raw, "header", oldValue, value)
        }
    /**
     * rows nests two levels of TableCell arrays; only replacing the outer array goes through this
     * setter, and changes to inner rows or cells do not.
     */
    override var rows: UTSArray<UTSArray<TableCell>>?
        get() = _tRG(this.__v_raw, "rows", this.__v_raw.rows, this.__v_isReadonly, this.__v_isShallow)
        set(value) {
            if (!this.__v_canSet("rows")) {
                return
            }
            val oldValue = this.__v_raw.rows
            this.__v_raw.rows = value
            _tRS(this.__v_raw, "rows", oldValue, value)
        }
    override var inLink: Boolean?
        get() = _tRG(this.__v_raw, "inLink", this.__v_raw.inLink, this.__v_isReadonly, this.__v_isShallow)
        set(value) {
            if (!this.__v_canSet("inLink")) {
                return
            }
            val oldValue = this.__v_raw.inLink
            this.__v_raw.inLink = value
            _tRS(this.__v_raw, "inLink", oldValue, value)
        }
    override var inRawBlock: Boolean?
        get() = _tRG(this.__v_raw, "inRawBlock", this.__v_raw.inRawBlock, this.__v_isReadonly, this.__v_isShallow)
        set(value) {
            if (!this.__v_canSet("inRawBlock")) {
                return
            }
            val oldValue = this.__v_raw.inRawBlock
            this.__v_raw.inRawBlock = value
            _tRS(this.__v_raw, "inRawBlock", oldValue, value)
        }
    override var codeTokens: UTSArray<UTSArray<IToken>>?
        get() = _tRG(this.__v_raw, "codeTokens", this.__v_raw.codeTokens, this.__v_isReadonly, this.__v_isShallow)
        set(value) {
            if (!this.__v_canSet("codeTokens")) {
                return
            }
            val oldValue = this.__v_raw.codeTokens
            this.__v_raw.codeTokens = value
            _tRS(this.__v_raw, "codeTokens", oldValue, value)
        }
    override var isClose: Boolean?
        get() = _tRG(this.__v_raw, "isClose", this.__v_raw.isClose, this.__v_isReadonly, this.__v_isShallow)
        set(value) {
            if (!this.__v_canSet("isClose")) {
                return
            }
            val oldValue = this.__v_raw.isClose
            this.__v_raw.isClose = value
            _tRS(this.__v_raw, "isClose", oldValue, value)
        }
    /**
     * Number? accepts any Number subtype and null; the setter stores the value on __v_raw without
     * conversion.
     */
    override var deepIndex: Number?
        get() = _tRG(this.__v_raw, "deepIndex", this.__v_raw.deepIndex, this.__v_isReadonly, this.__v_isShallow)
        set(value) {
            if (!this.__v_canSet("deepIndex")) {
                return
            }
            val oldValue = this.__v_raw.deepIndex
            this.__v_raw.deepIndex = value
            _tRS(this.__v_raw, "deepIndex", oldValue, value)
        }
    override var orderedIndex: Number?
        get() = _tRG(this.__v_raw, "orderedIndex", this.__v_raw.orderedIndex, this.__v_isReadonly, this.__v_isShallow)
        set(value) {
            if (!this.__v_canSet("orderedIndex")) {
                return
            }
            val oldValue = this.__v_raw.orderedIndex
            this.__v_raw.orderedIndex = value
            _tRS(this.__v_raw, "orderedIndex", oldValue, value)
        }
    /**
     * The Kotlin name is class_ because class is a keyword, but the key given to _tRG, __v_canSet
     * and _tRS is "class". All three calls must keep using the same key, or a permission check and
     * its change report would name different properties.
     */
    override var class_: String?
        get() = _tRG(this.__v_raw, "class", this.__v_raw.class_, this.__v_isReadonly, this.__v_isShallow)
        set(value) {
            if (!this.__v_canSet("class")) {
                return
            }
            val oldValue = this.__v_raw.class_
            this.__v_raw.class_ = value
            _tRS(this.__v_raw, "class", oldValue, value)
        }
    /**
     * Last of the overrides; like the rest it forwards to __v_raw, so two wrappers around one
     * token see the same uniqueId.
     */
    override var uniqueId: String?
        get() = _tRG(this.__v_raw, "uniqueId", this.__v_raw.uniqueId, this.__v_isReadonly, this.__v_isShallow)
        set(value) {
            if (!this.__v_canSet("uniqueId")) {
                return
            }
            val oldValue = this.__v_raw.uniqueId
            this.__v_raw.uniqueId = value
            _tRS(this.__v_raw, "uniqueId", oldValue, value)
        }
}
