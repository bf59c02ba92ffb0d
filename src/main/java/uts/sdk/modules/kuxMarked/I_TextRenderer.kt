package uts.sdk.modules.kuxMarked

interface I_TextRenderer {
  fun strong(option: NodesToken): String
  fun em(option: NodesToken): String
  fun codespan(option: NodesToken): String
  fun del(option: NodesToken): String
  fun html(option: NodesToken): String
  fun text(option: NodesToken): String
  fun link(option: NodesToken): String
  fun image(option: NodesToken): String
  /**
   * br takes no token, unlike every other method here and unlike I_Renderer.br.
   */
  fun br(): String
}
