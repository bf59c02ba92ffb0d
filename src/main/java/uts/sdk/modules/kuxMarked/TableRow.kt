/*
 * Holds the text of one table row, with optional child tokens that default to null.
 */
package uts.sdk.modules.kuxMarked

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSObject

open class TableRow (
    @JsonNotNull
    open var text: String,
    open var tokens: UTSArray<Any?>? = null,
) : UTSObject()
