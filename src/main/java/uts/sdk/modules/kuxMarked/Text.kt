/*
 * Serializable record of a text token; tokens and escaped default to null, so an absent value
 * stays distinct from an empty or false one.
 */
package uts.sdk.modules.kuxMarked

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSObject

open class Text (
    @JsonNotNull
    open var type: String,
    @JsonNotNull
    open var raw: String,
    @JsonNotNull
    open var text: String,
    open var tokens: UTSArray<Any?>? = null,
    open var escaped: Boolean? = null,
) : UTSObject()
