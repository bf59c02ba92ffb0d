package uts.sdk.modules.kuxMarked

/**
 * Every method returns a non-null String of rendered output.
 */
interface I_Renderer {
  var options: MarkedOptions
  var parser: I_Parser
  fun space(token: NodesToken): String
  fun code(option: NodesToken): String
  fun blockquote(option: NodesToken): String
  fun html(option: NodesToken): String
  fun heading(option: NodesToken): String
  fun hr(token: NodesToken): String
  fun list(token: NodesToken): String
  fun listitem(item: NodesToken): String
  fun paragraph(option: NodesToken): String
  fun table(optionSource: NodesToken): String
  fun tablerow(option: NodesToken): String
  /**
   * tablecell alone takes a TableCell instead of a NodesToken.
   */
  fun tablecell(optionSource: TableCell): String
  fun strong(option: NodesToken): String
  fun em(option: NodesToken): String
  fun codespan(option: NodesToken): String
  fun br(optionSource: NodesToken): String
  fun del(option: NodesToken): String
  fun link(option: NodesToken): String
  fun image(option: NodesToken): String
  fun text(option: NodesToken): String
  fun checkbox(option: NodesToken): String
}
