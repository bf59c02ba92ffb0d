/*
 * Only type and raw are required; codeBlockStyle, lang, text, escaped and tokens all default to
 * null, so readers must null-check them.
 */
package uts.sdk.modules.kuxMarked

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSObject

open class Code (
    @JsonNotNull
    var type: String,
    @JsonNotNull
    var raw: String,
    var codeBlockStyle: String? = null,
    var lang: String? = null,
    var text: String? = null,
    var escaped: Boolean? = null,
    var tokens: UTSArray<Any>? = null
) : UTSObject()
