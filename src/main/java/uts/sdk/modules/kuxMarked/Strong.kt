/*
 * Holds type, raw and text strings with a tokens list; unlike Space, all four are required and
 * non-nullable.
 */
package uts.sdk.modules.kuxMarked

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSObject

open class Strong (
    @JsonNotNull
    open var type: String,
    @JsonNotNull
    open var raw: String,
    @JsonNotNull
    open var text: String,
    @JsonNotNull
    open var tokens: UTSArray<Any>
) : UTSObject() {
}
