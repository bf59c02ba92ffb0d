/*
 * Has the same required fields as Blockquote: type, raw, text and a non-null tokens array, each
 * marked @JsonNotNull.
 */
package uts.sdk.modules.kuxMarked

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSObject

open class Del (
    @JsonNotNull
    var type: String,
    @JsonNotNull
    var raw: String,
    @JsonNotNull
    var text: String,
    @JsonNotNull
    var tokens: UTSArray<Any>
) : UTSObject()
