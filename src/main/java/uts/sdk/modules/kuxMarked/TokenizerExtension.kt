/*
 * Describes a custom tokenizer by name and level, with an optional start callback, a required
 * tokenizer callback that returns a NodesToken, and optional child token names.
 */
package uts.sdk.modules.kuxMarked

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSObject

open class TokenizerExtension(
    @JsonNotNull
    open var name: String,
    @JsonNotNull
    open var level: String,
    open var start: ((thisArg: TokenizerThis, src: String) -> Number)? = null,
    @JsonNotNull
    open var tokenizer: (thisArg: TokenizerThis, src: String, tokens: Any?) -> NodesToken,
    open var childTokens: UTSArray<String>? = null,
) : UTSObject()
