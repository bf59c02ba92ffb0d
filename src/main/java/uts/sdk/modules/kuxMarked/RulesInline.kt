/*
 * Groups nineteen regular expressions under inline names in one UTSObject, with no behaviour of
 * its own. Every pattern is a required, non-nullable constructor property marked JsonNotNull.
 */
package uts.sdk.modules.kuxMarked

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject
import io.dcloud.uts.UTSRegExp

/**
 * All properties are open vars, so a caller can swap any single pattern after construction, or a
 * subclass can override it. The underscore-prefixed _backpedal works like the rest.
 */
open class RulesInline (
    @JsonNotNull
    open var _backpedal: UTSRegExp,
    @JsonNotNull
    open var anyPunctuation: UTSRegExp,
    @JsonNotNull
    open var autolink: UTSRegExp,
    @JsonNotNull
    open var blockSkip: UTSRegExp,
    @JsonNotNull
    open var br: UTSRegExp,
    @JsonNotNull
    open var code: UTSRegExp,
    @JsonNotNull
    open var del: UTSRegExp,
    @JsonNotNull
    open var emStrongLDelim: UTSRegExp,
    @JsonNotNull
    open var emStrongRDelimAst: UTSRegExp,
    @JsonNotNull
    open var emStrongRDelimUnd: UTSRegExp,
    @JsonNotNull
    open var escape: UTSRegExp,
    @JsonNotNull
    open var link: UTSRegExp,
    @JsonNotNull
    open var nolink: UTSRegExp,
    @JsonNotNull
    open var punctuation: UTSRegExp,
    @JsonNotNull
    open var reflink: UTSRegExp,
    @JsonNotNull
    open var reflinkSearch: UTSRegExp,
    @JsonNotNull
    open var tag: UTSRegExp,
    @JsonNotNull
    open var text: UTSRegExp,
    @JsonNotNull
    open var url: UTSRegExp
) : UTSObject() {
}
