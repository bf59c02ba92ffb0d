/*
 * Turns token arrays into HTML strings. parse handles block tokens and parseInline inline ones;
 * for each token an extension renderer is tried first, and otherwise the token type picks a
 * renderer method. The renderer calls back into this parser for nested tokens. A renderer taken
 * from the options is rebound to this parser and these options, so it serves whichever parser
 * adopted it last.
 */
package uts.sdk.modules.kuxMarked

import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSError

/**
 * Walks tokens and joins the renderer's output. Extension renderers (options.extensions.renderers,
 * by token type) come first; one that returns a non-String leaves the token to the renderer.
 */
open class Parser(options: MarkedOptions? = null) : I_Parser {
    override var options: MarkedOptions = options ?: _getDefaults()
    /**
     * Must happen before any rendering, because Renderer reads its lateinit parser for nested
     * content.
     */
    override var renderer: I_Renderer = (this.options.renderer ?: Renderer(this.options)).also {
        it.options = this.options
        it.parser = this
    }
    override var textRenderer: I_TextRenderer = TextRenderer()

    companion object {
        fun parse(tokens: UTSArray<NodesToken>, options: MarkedOptions): String = Parser(options).parse(tokens, true)
        fun parseInline(tokens: UTSArray<NodesToken>, options: MarkedOptions): String = Parser(options).parseInline(tokens, null)
    }

    private fun extension(token: NodesToken): String? {
        @Suppress("UNCHECKED_CAST")
        val fn = options.extensions?.renderers?.get(token.type ?: return null) as? (RendererThis, NodesToken) -> Any ?: return null
        return fn(RendererThis(this), token) as? String
    }

    private fun notFound(token: NodesToken): Nothing = throw UTSError("Token with \"" + token.type + "\" type was not found.")

    override fun parse(tokens: UTSArray<NodesToken>, top: Boolean?): String {
        val out = StringBuilder()
        val r = renderer
        var i = 0
        while (i < tokens.size) {
            val token = tokens[i++]
            val ext = extension(token)
            // Extension output replaces the built-in rendering entirely for this token.
            if (ext != null) { out.append(ext); continue }
            out.append(when (token.type) {
                "space" -> r.space(token)
                "hr" -> r.hr(token)
                "heading" -> r.heading(token)
                "code" -> r.code(token)
                "table" -> r.table(token)
                "blockquote" -> r.blockquote(token)
                "list" -> r.list(token)
                "html" -> r.html(token)
                "def" -> ""
                "paragraph" -> r.paragraph(token)
                "text" -> {
                    var body = r.text(token)
                    // Consecutive text tokens are consumed together and joined with "\n"; the
                    // index moves past them.
                    while (i < tokens.size && tokens[i].type == "text") body += "\n" + r.text(tokens[i++])
                    // At top level the joined text is wrapped in a paragraph; its single child is
                    // marked escaped because r.text has already escaped the body.
                    if (top == true) r.paragraph(NodesToken(type = "paragraph", raw = body, text = body,
                        tokens = UTSArray<NodesToken>().also { it.add(NodesToken(type = "text", raw = body, text = body, escaped = true)) }))
                    else body
                }
                else -> notFound(token)
            })
        }
        return out.toString()
    }

    override fun parseInline(tokens: UTSArray<NodesToken>, rendererSource: Any?): String {
        val out = StringBuilder()
        // Any argument that is not an I_TextRenderer is ignored.
        val text = rendererSource as? I_TextRenderer
        val r = renderer
        for (token in tokens) {
            val ext = extension(token)
            if (ext != null) { out.append(ext); continue }
            out.append(when (token.type) {
                "escape", "text" -> text?.text(token) ?: r.text(token)
                "html" -> text?.html(token) ?: r.html(token)
                "link" -> text?.link(token) ?: r.link(token)
                "image" -> text?.image(token) ?: r.image(token)
                "strong" -> text?.strong(token) ?: r.strong(token)
                "em" -> text?.em(token) ?: r.em(token)
                "codespan" -> text?.codespan(token) ?: r.codespan(token)
                "br" -> text?.br() ?: r.br(token)
                "del" -> text?.del(token) ?: r.del(token)
                else -> notFound(token)
            })
        }
        return out.toString()
    }
}
