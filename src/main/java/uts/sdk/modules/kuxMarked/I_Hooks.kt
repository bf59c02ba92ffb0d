/*
 * Declares parse hooks: a block flag, options, text pre- and post-processing, a pass over all
 * tokens, and lexer and nullable parser suppliers.
 */
package uts.sdk.modules.kuxMarked

import io.dcloud.uts.UTSArray

interface I_Hooks {
  var block: Boolean?
  var options: MarkedOptions
  fun preprocess(markdown: String): String
  fun postprocess(html: String): String
  fun processAllTokens(tokens: Any): Any
  fun provideLexer(): Any
  fun provideParser(): ((tokens: UTSArray<NodesToken>, options: MarkedOptions?) -> String)?
}
