/*
 * Carries the lexer that tokenizer callbacks receive as their thisArg.
 */
package uts.sdk.modules.kuxMarked

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

open class TokenizerThis (
    @JsonNotNull
    open var lexer: I_Lexer,
) : UTSObject()
