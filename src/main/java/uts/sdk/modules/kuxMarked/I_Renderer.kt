/*
 * Declares one string-returning method per token kind; every method except tablecell takes a
 * NodesToken. The renderer holds options and an I_Parser, and I_Parser in turn holds an
 * I_Renderer, so the two refer to each other.
 */
package uts.sdk.modules.kuxMarked

interface I_Renderer {
  var options: MarkedOptions
  var parser: I_Parser
  fun space(token: NodesToken): String
  fun code(token: NodesToken): String
  fun blockquote(token: NodesToken): String
  fun html(token: NodesToken): String
  fun heading(token: NodesToken): String
  fun hr(token: NodesToken): String
  fun list(token: NodesToken): String
  fun listitem(item: NodesToken): String
  fun paragraph(token: NodesToken): String
  fun table(token: NodesToken): String
  fun tablerow(token: NodesToken): String
  /**
   * tablecell is the only method here that takes a TableCell instead of a NodesToken.
   */
  fun tablecell(cell: TableCell): String
  fun strong(token: NodesToken): String
  fun em(token: NodesToken): String
  fun codespan(token: NodesToken): String
  fun br(token: NodesToken): String
  fun del(token: NodesToken): String
  fun link(token: NodesToken): String
  fun image(token: NodesToken): String
  fun text(token: NodesToken): String
  fun checkbox(token: NodesToken): String
}
