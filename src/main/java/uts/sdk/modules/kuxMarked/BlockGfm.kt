/*
 * Holds thirteen named regular expressions for block-level markdown constructs. All are set at
 * construction and marked @JsonNotNull. It has no logic, so callers read the patterns directly.
 * Unlike BlockNormal and BlockPedantic, its fences and table fields are typed UTSRegExp rather
 * than Any.
 */
package uts.sdk.modules.kuxMarked

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject
import io.dcloud.uts.UTSRegExp

open class BlockGfm : UTSObject {
    @JsonNotNull
    open lateinit var blockquote: UTSRegExp
    @JsonNotNull
    open lateinit var code: UTSRegExp
    @JsonNotNull
    open lateinit var def: UTSRegExp
    /**
     * Typed UTSRegExp here, so code reading it through Block.gfm can use it as a regex without a
     * cast.
     */
    @JsonNotNull
    open lateinit var fences: UTSRegExp
    @JsonNotNull
    open lateinit var heading: UTSRegExp
    @JsonNotNull
    open lateinit var hr: UTSRegExp
    @JsonNotNull
    open lateinit var html: UTSRegExp
    @JsonNotNull
    open lateinit var list: UTSRegExp
    @JsonNotNull
    open lateinit var newline: UTSRegExp
    @JsonNotNull
    open lateinit var paragraph: UTSRegExp
    @JsonNotNull
    open lateinit var text: UTSRegExp
    @JsonNotNull
    open lateinit var lheading: UTSRegExp
    @JsonNotNull
    open lateinit var table: UTSRegExp
    /**
     * The parameter order differs from BlockNormal: text comes right after paragraph, and lheading
     * and table come last, so positional calls must follow this list.
     */
    constructor(blockquote: UTSRegExp, code: UTSRegExp, def: UTSRegExp, fences: UTSRegExp, heading: UTSRegExp, hr: UTSRegExp, html: UTSRegExp, list: UTSRegExp, newline: UTSRegExp, paragraph: UTSRegExp, text: UTSRegExp, lheading: UTSRegExp, table: UTSRegExp) : super() {
        this.blockquote = blockquote
        this.code = code
        this.def = def
        this.fences = fences
        this.heading = heading
        this.hr = hr
        this.html = html
        this.list = list
        this.newline = newline
        this.paragraph = paragraph
        this.text = text
        this.lheading = lheading
        this.table = table
    }
}
