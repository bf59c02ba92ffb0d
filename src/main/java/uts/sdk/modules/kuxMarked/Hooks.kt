package uts.sdk.modules.kuxMarked

import io.dcloud.uts.UTSArray

/**
 * Default hooks: pre- and post-processing pass their input on unchanged; the lexer and parser
 * given out are the block ones, or the inline ones when `block` is false.
 */
open class Hooks(options: MarkedOptions? = null) : I_Hooks {
    override var block: Boolean? = null
    override var options: MarkedOptions = options ?: _getDefaults()

    override fun preprocess(markdown: String): String = markdown
    override fun postprocess(html: String): String = html
    override fun processAllTokens(tokens: Any): Any = tokens

    override fun provideLexer(): Any = if (block == false) {
        { src: String, opt: MarkedOptions -> Lexer.lexInline(src, opt) }
    } else {
        { src: String, opt: MarkedOptions -> Lexer.lex(src, opt) }
    }

    override fun provideParser(): ((tokens: UTSArray<NodesToken>, options: MarkedOptions?) -> String)? = if (block == false) {
        { tokens, opt -> Parser.parseInline(tokens, opt ?: options) }
    } else {
        { tokens, opt -> Parser.parse(tokens, opt ?: options) }
    }
}
