/*
 * Holds thirteen block-level patterns for the pedantic slot of Block. Its field names, field types
 * and constructor order match BlockNormal, so the same argument list builds either one. fences and
 * table are typed Any and the other eleven UTSRegExp.
 */
package uts.sdk.modules.kuxMarked

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject
import io.dcloud.uts.UTSRegExp

open class BlockPedantic : UTSObject {
    @JsonNotNull
    open lateinit var blockquote: UTSRegExp
    @JsonNotNull
    open lateinit var code: UTSRegExp
    @JsonNotNull
    open lateinit var def: UTSRegExp
    @JsonNotNull
    open lateinit var fences: Any
    @JsonNotNull
    open lateinit var heading: UTSRegExp
    @JsonNotNull
    open lateinit var hr: UTSRegExp
    @JsonNotNull
    open lateinit var html: UTSRegExp
    @JsonNotNull
    open lateinit var lheading: UTSRegExp
    @JsonNotNull
    open lateinit var list: UTSRegExp
    @JsonNotNull
    open lateinit var newline: UTSRegExp
    @JsonNotNull
    open lateinit var paragraph: UTSRegExp
    /**
     * Typed Any like fences, so readers must check or cast it before using it as a regex.
     */
    @JsonNotNull
    open lateinit var table: Any
    @JsonNotNull
    open lateinit var text: UTSRegExp
    /**
     * Same parameter order as BlockNormal, with lheading before list and table before text, which
     * differs from BlockGfm.
     */
    constructor(blockquote: UTSRegExp, code: UTSRegExp, def: UTSRegExp, fences: Any, heading: UTSRegExp, hr: UTSRegExp, html: UTSRegExp, lheading: UTSRegExp, list: UTSRegExp, newline: UTSRegExp, paragraph: UTSRegExp, table: Any, text: UTSRegExp) : super() {
        this.blockquote = blockquote
        this.code = code
        this.def = def
        this.fences = fences
        this.heading = heading
        this.hr = hr
        this.html = html
        this.lheading = lheading
        this.list = list
        this.newline = newline
        this.paragraph = paragraph
        this.table = table
        this.text = text
    }
}
