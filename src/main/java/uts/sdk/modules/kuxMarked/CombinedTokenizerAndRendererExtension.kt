/*
 * Bundles function-typed hooks: tokenizer takes a TokenizerThis, the source and tokens and returns
 * a NodesToken, the same type renderer receives; start and childTokens are optional.
 */
package uts.sdk.modules.kuxMarked

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSObject

open class CombinedTokenizerAndRendererExtension (
    @JsonNotNull
    var name: String,
    @JsonNotNull
    var level: String,
    var start: ((self: TokenizerThis, src: String) -> Number)? = null,
    @JsonNotNull
    var tokenizer: (self: TokenizerThis, src: String, tokens: Any) -> NodesToken,
    var childTokens: UTSArray<String>? = null,
    @JsonNotNull
    var renderer: (self: RendererThis, token: NodesToken) -> Any
) : UTSObject()
