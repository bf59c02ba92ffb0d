/*
 * Data record on UTSObject whose type, raw, text and tokens array are all required and marked
 * @JsonNotNull.
 */
package uts.sdk.modules.kuxMarked

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSObject

open class Blockquote (
    @JsonNotNull
    var type: String,
    @JsonNotNull
    var raw: String,
    @JsonNotNull
    var text: String,
    @JsonNotNull
    var tokens: UTSArray<Any>
) : UTSObject()
