/*
 * Bundles nineteen named UTSRegExp patterns into one mutable UTSObject record, which Inline
 * exposes as its breaks set.
 */
package uts.sdk.modules.kuxMarked

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject
import io.dcloud.uts.UTSRegExp

/**
 * Field names, types and order match InlineGfm exactly, and no field has a default, so all
 * nineteen patterns must be passed to the constructor.
 */
open class InlineBreaks (
    @JsonNotNull
    var _backpedal: UTSRegExp,
    @JsonNotNull
    var anyPunctuation: UTSRegExp,
    @JsonNotNull
    var autolink: UTSRegExp,
    @JsonNotNull
    var blockSkip: UTSRegExp,
    @JsonNotNull
    var br: UTSRegExp,
    @JsonNotNull
    var code: UTSRegExp,
    @JsonNotNull
    var del: UTSRegExp,
    @JsonNotNull
    var emStrongLDelim: UTSRegExp,
    @JsonNotNull
    var emStrongRDelimAst: UTSRegExp,
    @JsonNotNull
    var emStrongRDelimUnd: UTSRegExp,
    @JsonNotNull
    var escape: UTSRegExp,
    @JsonNotNull
    var link: UTSRegExp,
    @JsonNotNull
    var nolink: UTSRegExp,
    @JsonNotNull
    var punctuation: UTSRegExp,
    @JsonNotNull
    var reflink: UTSRegExp,
    @JsonNotNull
    var reflinkSearch: UTSRegExp,
    @JsonNotNull
    var tag: UTSRegExp,
    @JsonNotNull
    var text: UTSRegExp,
    @JsonNotNull
    var url: UTSRegExp
) : UTSObject() {

}
