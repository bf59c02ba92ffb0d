/*
 * Holds a set of compiled regular expressions in one UTSObject record, one field per pattern.
 * Every field is marked @JsonNotNull and has no default, so a caller must supply all nineteen
 * values when constructing it.
 */
package uts.sdk.modules.kuxMarked

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject
import io.dcloud.uts.UTSRegExp

/**
 * Three fields, _backpedal, del and url, are typed Any instead of UTSRegExp, so they accept values
 * of other types.
 */
open class InlineNormal (
    @JsonNotNull
    var _backpedal: Any,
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
    var del: Any,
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
    var url: Any
) : UTSObject() {
}
