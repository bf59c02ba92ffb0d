/*
 * Plain mutable record extending UTSObject; every field except the optional title is marked
 * JsonNotNull.
 */
package uts.sdk.modules.kuxMarked

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSObject

open class Image (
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
