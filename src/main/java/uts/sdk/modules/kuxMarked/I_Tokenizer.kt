/*
 * Declares one method per block or inline construct, each taking source text and returning a
 * NodesToken. The tokenizer also holds options, a Rules value and an I_Lexer.
 */
package uts.sdk.modules.kuxMarked

import io.dcloud.uts.UTSJSONObject

interface I_Tokenizer {
  var options: MarkedOptions
  var rules: Rules
  var lexer: I_Lexer
  fun space(src: String): NodesToken
  fun code(src: String): NodesToken
  fun fences(src: String): NodesToken
  fun heading(src: String): NodesToken
  fun hr(src: String): NodesToken
  fun blockquote(src: String): NodesToken
  fun list(source: String): NodesToken
  fun html(src: String): NodesToken
  fun def(src: String): NodesToken
  fun table(src: String): NodesToken
  fun lheading(src: String): NodesToken
  fun paragraph(src: String): NodesToken
  fun text(src: String): NodesToken
  fun escape(src: String): NodesToken
  fun tag(src: String): NodesToken
  fun link(src: String): NodesToken
  /**
   * reflink is the only method that also takes a UTSJSONObject of links along with the source.
   */
  fun reflink(src: String, links: UTSJSONObject): NodesToken
  /**
   * emStrong also takes a masked string and a prevChar string besides the source, unlike the
   * single-argument methods around it.
   */
  fun emStrong(src: String, masked: String, prevChar: String): NodesToken
  fun codespan(src: String): NodesToken
  fun br(src: String): NodesToken
  fun del(src: String): NodesToken
  fun autolink(src: String): NodesToken
  fun url(src: String): NodesToken
  fun inlineText(src: String): NodesToken
}
