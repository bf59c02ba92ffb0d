/*
 * Groups thirteen regular expressions under block-level names in one UTSObject. Each is a
 * required, non-nullable constructor property marked JsonNotNull.
 */
package uts.sdk.modules.kuxMarked

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject
import io.dcloud.uts.UTSRegExp

/**
 * Has no methods; every field is an open var, so any pattern can be replaced after construction.
 */
open class RulesBlock (
    @JsonNotNull
    open var blockquote: UTSRegExp,
    @JsonNotNull
    open var code: UTSRegExp,
    @JsonNotNull
    open var def: UTSRegExp,
    @JsonNotNull
    open var fences: UTSRegExp,
    @JsonNotNull
    open var heading: UTSRegExp,
    @JsonNotNull
    open var hr: UTSRegExp,
    @JsonNotNull
    open var html: UTSRegExp,
    @JsonNotNull
    open var lheading: UTSRegExp,
    @JsonNotNull
    open var list: UTSRegExp,
    @JsonNotNull
    open var newline: UTSRegExp,
    @JsonNotNull
    open var paragraph: UTSRegExp,
    @JsonNotNull
    open var table: UTSRegExp,
    @JsonNotNull
    open var text: UTSRegExp
) : UTSObject() {
}
