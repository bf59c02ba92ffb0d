/*
 * Data record shaped like Del: type, raw, text and tokens are all required, with no defaults.
 */
package uts.sdk.modules.kuxMarked

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSObject

open class Em (
    @JsonNotNull
    var type: String,
    @JsonNotNull
    var raw: String,
    @JsonNotNull
    var text: String,
    @JsonNotNull
    var tokens: UTSArray<Any>
) : UTSObject()
