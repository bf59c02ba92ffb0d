/*
 * Holds one token's data: type, raw and text strings, an untyped tokens array, and pre, the only
 * field that may be null or omitted.
 */
package uts.sdk.modules.kuxMarked

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSObject

open class Paragraph (
    @JsonNotNull
    var type: String,

    @JsonNotNull
    var raw: String,

    var pre: Boolean? = null,

    @JsonNotNull
    var text: String,

    @JsonNotNull
    var tokens: UTSArray<Any?>
) : UTSObject()
