/*
 * Holds a required link target plus an optional title and optional nested tokens.
 */
package uts.sdk.modules.kuxMarked

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSObject

open class InlineLink (
    @JsonNotNull
    var href: String,
    var title: String? = null,
    var tokens: UTSArray<Any>? = null
) : UTSObject() {

}
