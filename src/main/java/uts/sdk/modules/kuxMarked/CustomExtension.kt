/*
 * Required renderers and childTokens are UTSJSONObject maps, while inline, block, startInline and
 * startBlock are nullable arrays that all share one function type: TokenizerThis, source and
 * tokens in, NodesToken out.
 */
package uts.sdk.modules.kuxMarked

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSJSONObject
import io.dcloud.uts.UTSObject

open class CustomExtension (
    @JsonNotNull
    var renderers: UTSJSONObject,
    @JsonNotNull
    var childTokens: UTSJSONObject,
    var inline: UTSArray<(self: TokenizerThis, src: String, tokens: Any) -> NodesToken>? = null,
    var block: UTSArray<(self: TokenizerThis, src: String, tokens: Any) -> NodesToken>? = null,
    var startInline: UTSArray<(self: TokenizerThis, src: String, tokens: Any) -> NodesToken>? = null,
    var startBlock: UTSArray<(self: TokenizerThis, src: String, tokens: Any) -> NodesToken>? = null
) : UTSObject()
