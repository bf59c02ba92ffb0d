/*
 * Declares a parser that holds options, a renderer and a text renderer, and turns NodesToken
 * arrays into strings at block and inline level.
 */
package uts.sdk.modules.kuxMarked

import io.dcloud.uts.UTSArray

interface I_Parser {
  var options: MarkedOptions
  var renderer: I_Renderer
  var textRenderer: I_TextRenderer
  fun parse(tokens: UTSArray<NodesToken>, top: Boolean?): String
  fun parseInline(tokens: UTSArray<NodesToken>, rendererSource: Any?): String
}
