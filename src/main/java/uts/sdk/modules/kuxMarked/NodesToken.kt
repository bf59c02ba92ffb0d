/*
 * Defines one node of a token tree as a reactive object. A single class carries the fields for
 * every token shape, and any of them may stay null. Children nest through the same type in tokens
 * and items. The constructor only feeds the init block, which copies each parameter into its
 * property. __v_create lets the reactive system wrap an instance.
 */
package uts.sdk.modules.kuxMarked

import io.dcloud.uniapp.vue.UTSReactiveObject
import io.dcloud.uts.UTSArray

/**
 * Every parameter is optional and defaults to null. For example, NodesToken(type = "heading",
 * depth = 2) leaves the other twenty-nine properties null.
 */
open class NodesToken(type: String? = null, raw: String? = null, text: String? = null, html: String? = null, tokens: UTSArray<NodesToken>? = null, checked: Boolean? = null, codeBlockStyle: String? = null, lang: String? = null, escaped: Boolean? = null, tag: String? = null, href: String? = null, title: String? = null, depth: Number? = null, pre: Boolean? = null, block: Boolean? = null, ordered: Boolean? = null, start: Any? = null, loose: Boolean? = null, items: UTSArray<NodesToken>? = null, task: Boolean? = null, align: UTSArray<String>? = null, header: UTSArray<TableCell>? = null, rows: UTSArray<UTSArray<TableCell>>? = null, inLink: Boolean? = null, inRawBlock: Boolean? = null, codeTokens: UTSArray<UTSArray<IToken>>? = null, isClose: Boolean? = null, deepIndex: Number? = null, orderedIndex: Number? = null, class_: String? = null, uniqueId: String? = null) : UTSReactiveObject() {
    open var type: String? = null
    open var raw: String? = null
    open var text: String? = null
    open var html: String? = null
    /**
     * Recursive, because children are NodesToken too, so a tree of any depth is built from this
     * one class.
     */
    open var tokens: UTSArray<NodesToken>? = null
    open var checked: Boolean? = null
    open var codeBlockStyle: String? = null
    open var lang: String? = null
    open var escaped: Boolean? = null
    open var tag: String? = null
    open var href: String? = null
    open var title: String? = null
    open var depth: Number? = null
    open var pre: Boolean? = null
    open var block: Boolean? = null
    open var ordered: Boolean? = null
    /**
     * Typed Any? rather than Number, so the caller must check the runtime type before using it.
     */
    open var start: Any? = null
    open var loose: Boolean? = null
    open var items: UTSArray<NodesToken>? = null
    open var task: Boolean? = null
    open var align: UTSArray<String>? = null
    /**
     * Header is a single row of cells, while rows below is an array of rows, each of which is
     * itself an array of TableCell.
     */
    open var header: UTSArray<TableCell>? = null
    open var rows: UTSArray<UTSArray<TableCell>>? = null
    open var inLink: Boolean? = null
    open var inRawBlock: Boolean? = null
    /**
     * Two levels of arrays of IToken, a different element type from the NodesToken children in
     * tokens and items.
     */
    open var codeTokens: UTSArray<UTSArray<IToken>>? = null
    open var isClose: Boolean? = null
    open var deepIndex: Number? = null
    open var orderedIndex: Number? = null
    open var class_: String? = null
    open var uniqueId: String? = null
    /**
     * Builds the reactive wrapper by passing this instance and the three flags through unchanged.
     * Any property added to this class must also be handled in NodesTokenReactiveObject, or the
     * wrapper will not expose it.
     */
    override fun __v_create(__v_isReadonly: Boolean, __v_isShallow: Boolean, __v_skip: Boolean): UTSReactiveObject {
        return NodesTokenReactiveObject(this, __v_isReadonly, __v_isShallow, __v_skip)
    }
    /**
     * The constructor parameters are not properties, so each value has to be copied here. The null
     * initializers above run first, because they come earlier in the class body, and this block
     * then overwrites them. Leaving out an assignment would quietly keep that field null.
     */
    init {
        this.type = type
        this.raw = raw
        this.text = text
        this.html = html
        this.tokens = tokens
        this.checked = checked
        this.codeBlockStyle = codeBlockStyle
        this.lang = lang
        this.escaped = escaped
        this.tag = tag
        this.href = href
        this.title = title
        this.depth = depth
        this.pre = pre
        this.block = block
        this.ordered = ordered
        this.start = start
        this.loose = loose
        this.items = items
        this.task = task
        this.align = align
        this.header = header
        this.rows = rows
        this.inLink = inLink
        this.inRawBlock = inRawBlock
        this.codeTokens = codeTokens
        this.isClose = isClose
        this.deepIndex = deepIndex
        this.orderedIndex = orderedIndex
        this.class_ = class_
        this.uniqueId = uniqueId
    }
}
