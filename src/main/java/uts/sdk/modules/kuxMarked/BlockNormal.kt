/*
 * Holds thirteen block-level patterns for the normal slot of Block. Eleven are UTSRegExp, but
 * fences and table are typed Any, so a caller must check or cast them before treating them as
 * regular expressions.
 */
package uts.sdk.modules.kuxMarked

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject
import io.dcloud.uts.UTSRegExp

open class BlockNormal : UTSObject {
    @JsonNotNull
    open lateinit var blockquote: UTSRegExp
    @JsonNotNull
    open lateinit var code: UTSRegExp
    @JsonNotNull
    open lateinit var def: UTSRegExp
    /**
     * Declared Any, so any non-null value is accepted here, and regex methods need a cast first.
     */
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
    @JsonNotNull
    open lateinit var table: Any
    @JsonNotNull
    open lateinit var text: UTSRegExp
    /**
     * Each argument is stored in the field of the same name. lheading comes before list and table
     * before text, which is not the order BlockGfm uses.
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
