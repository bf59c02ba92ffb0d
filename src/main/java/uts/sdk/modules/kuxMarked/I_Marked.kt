/*
 * Declares the entry point: default options, parse and parseInline as replaceable function
 * properties, lexer and parser calls, and setOptions.
 */
package uts.sdk.modules.kuxMarked

import io.dcloud.uts.UTSArray

interface I_Marked {
  var defaults: MarkedOptions
  var parse: (src: String, opt: MarkedOptions?) -> Any?
  var parseInline: (src: String, opt: MarkedOptions?) -> Any?
  fun lexer(src: String, options: MarkedOptions?): TokensList
  fun parser(tokens: UTSArray<NodesToken>, options: MarkedOptions?): String
  fun setOptions(opt: MarkedOptions): I_Marked
}
