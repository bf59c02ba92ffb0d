/*
 * Holds required type and raw strings, plus an optional tokens list that stays null unless given.
 */
package uts.sdk.modules.kuxMarked

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSObject

open class Space (
    @JsonNotNull
    open var type: String,
    @JsonNotNull
    open var raw: String,
    open var tokens: UTSArray<Any>? = null
) : UTSObject() {
}
