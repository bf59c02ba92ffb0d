/*
 * Holds a list token whose items are ListItem instances. ordered and loose default to false, and
 * tokens defaults to null.
 */
package uts.sdk.modules.kuxMarked

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSObject

/**
 * Inside this package, the unqualified name List refers to this class rather than Kotlin's
 * collection interface; start is typed Any.
 */
open class List (
    @JsonNotNull
    var type: String,
    @JsonNotNull
    var raw: String,
    @JsonNotNull
    var ordered: Boolean = false,
    @JsonNotNull
    var start: Any,
    @JsonNotNull
    var loose: Boolean = false,
    @JsonNotNull
    var items: UTSArray<ListItem>,
    var tokens: UTSArray<Any>? = null
) : UTSObject() {
}
