/*
 * Holds the options as nullable fields that default to null. Unlike MarkedExtension, hooks,
 * renderer, tokenizer and extensions are typed here, and walkTokens may return any value.
 */
package uts.sdk.modules.kuxMarked

import io.dcloud.uts.UTSObject

open class MarkedOptions(
    var async: Boolean? = null,
    var breaks: Boolean? = null,
    var gfm: Boolean? = null,
    var pedantic: Boolean? = null,
    var silent: Boolean? = null,
    var hooks: I_Hooks? = null,
    var renderer: I_Renderer? = null,
    var tokenizer: I_Tokenizer? = null,
    var extensions: CustomExtension? = null,
    open var walkTokens: ((token: NodesToken) -> Any)? = null,
) : UTSObject()
