/*
 * Declares a lexer that keeps its tokens, options and state, producing a TokensList through lex
 * and working in separate block-level and inline passes over NodesToken arrays.
 */
package uts.sdk.modules.kuxMarked

import io.dcloud.uts.UTSArray

interface I_Lexer {
  var tokens: TokensList
  var options: MarkedOptions
  var state: I_LexerState
  fun lex(srcSource: String): TokensList
  fun blockTokens(srcSource: String, tokensSource: Any?, lastParagraphClippedSource: Boolean?): Any
  fun inline(src: String, tokens: UTSArray<NodesToken>): UTSArray<NodesToken>
  fun inlineTokens(srcSource: String, tokens: UTSArray<NodesToken>): UTSArray<NodesToken>
}
