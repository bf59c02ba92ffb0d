/*
 * Data record that requires type, raw and text, unlike Code where text is nullable; tokens may be
 * null.
 */
package uts.sdk.modules.kuxMarked

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSObject

open class Codespan (
    @JsonNotNull
    var type: String,
    @JsonNotNull
    var raw: String,
    @JsonNotNull
    var text: String,
    var tokens: UTSArray<Any>? = null
) : UTSObject()
