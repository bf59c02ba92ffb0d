/*
 * Holds the settings for one extension as nullable fields that default to null. Hooks, renderer
 * and tokenizer are untyped JSON objects, and walkTokens returns a promise for each token it is
 * given.
 */
package uts.sdk.modules.kuxMarked

import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSJSONObject
import io.dcloud.uts.UTSObject
import io.dcloud.uts.UTSPromise

open class MarkedExtension(
    var async: Boolean? = null,
    var breaks: Boolean? = null,
    var extensions: UTSArray<UTSObject>? = null,
    var gfm: Boolean? = null,
    var hooks: UTSJSONObject? = null,
    var pedantic: Boolean? = null,
    var renderer: UTSJSONObject? = null,
    var silent: Boolean? = null,
    var tokenizer: UTSJSONObject? = null,
    open var walkTokens: ((token: NodesToken) -> UTSPromise<Unit>)? = null,
) : UTSObject()
