/*
 * Carries the same nineteen field names and types as InlineNormal. The two classes share no
 * supertype other than UTSObject, so one cannot be passed where the other is declared.
 */
package uts.sdk.modules.kuxMarked

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject
import io.dcloud.uts.UTSRegExp

open class InlinePedantic (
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
