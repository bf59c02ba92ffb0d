/*
 * Serializable record of a tag token: its type, raw source and text, plus inLink, inRawBlock and
 * block flags that all default to false.
 */
package uts.sdk.modules.kuxMarked

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSObject

open class Tag (
    @JsonNotNull
    open var type: String,
    @JsonNotNull
    open var raw: String,
    @JsonNotNull
    open var inLink: Boolean = false,
    @JsonNotNull
    open var inRawBlock: Boolean = false,
    @JsonNotNull
    open var text: String,
    @JsonNotNull
    open var block: Boolean = false,
    open var tokens: UTSArray<Any?>? = null,
) : UTSObject()
