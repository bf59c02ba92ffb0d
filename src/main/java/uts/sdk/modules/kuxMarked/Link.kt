/*
 * Holds a link token's text, target and child tokens as a UTSObject record.
 */
package uts.sdk.modules.kuxMarked

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSObject

/**
 * Only title is nullable and defaults to null; all other fields must be supplied.
 */
open class Link (
    @JsonNotNull
    var type: String,
    @JsonNotNull
    var raw: String,
    @JsonNotNull
    var href: String,
    var title: String? = null,
    @JsonNotNull
    var text: String,
    @JsonNotNull
    var tokens: UTSArray<Any>
) : UTSObject() {
}
