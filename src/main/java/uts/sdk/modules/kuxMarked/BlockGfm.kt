package uts.sdk.modules.kuxMarked

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject
import io.dcloud.uts.UTSRegExp

/**
 * GFM block rules. Unlike BlockNormal and BlockPedantic, fences and table here are typed UTSRegExp
 * rather than Any.
 */
open class BlockGfm : UTSObject {
    @JsonNotNull
    open var blockquote: UTSRegExp
    @JsonNotNull
    open var code: UTSRegExp
    @JsonNotNull
    open var def: UTSRegExp
    @JsonNotNull
    open var fences: UTSRegExp
    @JsonNotNull
    open var heading: UTSRegExp
    @JsonNotNull
    open var hr: UTSRegExp
    @JsonNotNull
    open var html: UTSRegExp
    @JsonNotNull
    open var list: UTSRegExp
    @JsonNotNull
    open var newline: UTSRegExp
    @JsonNotNull
    open var paragraph: UTSRegExp
    @JsonNotNull
    open var text: UTSRegExp
    @JsonNotNull
    open var lheading: UTSRegExp
    @JsonNotNull
    open var table: UTSRegExp
    /**
     * Parameter order differs from the other rule sets: text, lheading and table come last. Every
     * argument has the same type, so a swap still compiles.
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
