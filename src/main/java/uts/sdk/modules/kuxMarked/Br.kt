/*
 * Data record that needs only type and raw; its tokens array is optional and defaults to null.
 */
package uts.sdk.modules.kuxMarked

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSObject

open class Br (
    @JsonNotNull
    var type: String,
    @JsonNotNull
    var raw: String,
    var tokens: UTSArray<Any>? = null
) : UTSObject()
