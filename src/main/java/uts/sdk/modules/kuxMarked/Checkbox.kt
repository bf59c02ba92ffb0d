/*
 * Data record with no type or raw field: checked defaults to false and tokens to null.
 */
package uts.sdk.modules.kuxMarked

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSObject

open class Checkbox (
    @JsonNotNull
    var checked: Boolean = false,
    var tokens: UTSArray<Any>? = null
) : UTSObject()
