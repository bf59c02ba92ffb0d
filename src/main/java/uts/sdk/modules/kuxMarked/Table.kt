/*
 * Describes a table with type and raw strings, an align list, a header row of TableCell and body
 * rows as lists of TableCell. The tokens list is optional and null by default.
 */
package uts.sdk.modules.kuxMarked

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSObject

open class Table (
    @JsonNotNull
    open var type: String,
    @JsonNotNull
    open var raw: String,
    @JsonNotNull
    open var align: UTSArray<String>,
    @JsonNotNull
    open var header: UTSArray<TableCell>,
    @JsonNotNull
    open var rows: UTSArray<UTSArray<TableCell>>,
    open var tokens: UTSArray<Any>? = null
) : UTSObject() {
}
