/*
 * Groups four non-null regex sets into one record that a caller selects by mode name.
 */
package uts.sdk.modules.kuxMarked

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

open class Inline (
    @JsonNotNull
    var normal: InlineNormal,
    @JsonNotNull
    var gfm: InlineGfm,
    @JsonNotNull
    var breaks: InlineBreaks,
    @JsonNotNull
    var pedantic: InlinePedantic
) : UTSObject() {

}
