/*
 * Turns markdown into tokens in two passes. lex normalises line ends and runs blockTokens over the
 * whole source, then drains inlineQueue, which inline() fills with pairs of text and target array,
 * by running inlineTokens on each pair. Both token loops try the extension tokenizers first, then
 * the tokenizer's methods in a fixed order, and consume the matched raw text; they throw when no
 * tokenizer matches or a match consumes nothing. inlineTokens walks the source and a masked copy
 * of the same length side by side. The tokenizer is bound back to this lexer and gets the rules
 * that rulesFor picks from the options.
 */
package uts.sdk.modules.kuxMarked

import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSError
import io.dcloud.uts.UTSJSONObject
import io.dcloud.uts.UTSRegExp
import io.dcloud.uts.replace

/**
 * The block tokens of a document (it is itself the token array) and the link definitions found
 * while lexing, keyed by their normalised label.
 */
open class TokensList : UTSArray<NodesToken>() {
    /**
     * Assigning replaces this list's contents in place. Assigning the list to itself is skipped,
     * because clear() would empty the source before addAll copied from it.
     */
    var tokens: UTSArray<NodesToken>
        get() = this
        set(value) { if (value !== this) { clear(); addAll(value) } }
    /**
     * Read by the reflink tokenizer and by mask to decide which reference links resolve.
     */
    var links: UTSJSONObject = UTSJSONObject()
}

/**
 * Block pass, then the queued inline passes. Custom extension tokenizers run before the built-in
 * ones at each position.
 */
open class Lexer(options: MarkedOptions? = null) : I_Lexer {
    /**
     * The document's result: block tokens are added here, and inline passes fill arrays nested
     * inside these tokens.
     */
    override var tokens: TokensList = TokensList()
    override var options: MarkedOptions = options ?: _getDefaults()
    override var state: I_LexerState = I_LexerState(inLink = false, inRawBlock = false, top = true)
    /**
     * Deferred inline passes, drained by lex only after the whole block pass, so every queued pass
     * sees tokens.links as the block pass left it.
     */
    var inlineQueue: UTSArray<I_LexerInlineQueue> = UTSArray()
    /**
     * A tokenizer passed in the options is reused but rebound to this lexer, its options and its
     * rules, so its last user decides how it is wired.
     */
    var tokenizer: I_Tokenizer = (this.options.tokenizer ?: Tokenizer(this.options)).also {
        it.options = this.options
        it.rules = rulesFor(this.options)
        it.lexer = this
    }

    companion object {
        fun lex(src: String, options: MarkedOptions): TokensList = Lexer(options).lex(src)

        /** Inline tokens of `src`, as a TokensList without link definitions. */
        fun lexInline(src: String, options: MarkedOptions): TokensList {
            val lexer = Lexer(options)
            // Runs inlineTokens directly, bypassing the queue, and copies the result into the list
            // through the tokens setter.
            lexer.tokens.tokens = lexer.inlineTokens(src, UTSArray())
            return lexer.tokens
        }
    }

    override fun lex(srcSource: String): TokensList {
        // Turns both CRLF and lone CR into LF, so every rule only has to handle "\n".
        val src = srcSource.replace(UTSRegExp("\r\n|\r", "g"), "\n")
        blockTokens(src, tokens, null)
        var i = 0
        // The size is read again on each step, so entries queued while an earlier entry is
        // processed also run.
        while (i < inlineQueue.size) {
            val next = inlineQueue[i++]
            inlineTokens(next.src, next.tokens)
        }
        // Emptied so that a later lex call on this lexer does not run these entries again.
        inlineQueue.clear()
        return tokens
    }

    /**
     * The message carries the character code of the first character the loop could not consume.
     */
    private fun fail(src: String): Nothing =
        throw UTSError("Infinite loop on byte: " + src[0].code)

    /** Runs the extension tokenizers of one level; the first token with a type is taken. */
    private fun extension(list: UTSArray<(self: TokenizerThis, src: String, tokens: Any) -> NodesToken>?, src: String, tokens: Any): NodesToken? {
        // A tokenizer result without a type, or with an empty raw, counts as no match, since it
        // could not advance the loop.
        if (list == null) return null
        for (fn in list) {
            val t = fn(TokenizerThis(this), src, tokens)
            if (t.type != null && !t.raw.isNullOrEmpty()) return t
        }
        return null
    }

    override fun blockTokens(srcSource: String, tokensSource: Any?, lastParagraphClippedSource: Boolean?): Any {
        @Suppress("UNCHECKED_CAST")
        val tokens = (tokensSource ?: UTSArray<NodesToken>()) as UTSArray<NodesToken>
        var src = srcSource
        val t = tokenizer
        // Order decides ties: the first tokenizer that matches wins, so code is tried before
        // fences and paragraph, and text comes last as the catch-all.
        while (src.isNotEmpty()) {
            val token = extension(options.extensions?.block, src, tokens)
                ?: t.space(src).takeIf { it.type != null }
                ?: t.code(src).takeIf { it.type != null }
                ?: t.fences(src).takeIf { it.type != null }
                ?: t.heading(src).takeIf { it.type != null }
                ?: t.hr(src).takeIf { it.type != null }
                ?: t.blockquote(src).takeIf { it.type != null }
                ?: t.list(src).takeIf { it.type != null }
                ?: t.html(src).takeIf { it.type != null }
                ?: t.def(src).takeIf { it.type != null }
                ?: t.table(src).takeIf { it.type != null }
                ?: t.lheading(src).takeIf { it.type != null }
                ?: t.paragraph(src).takeIf { it.type != null }
                ?: t.text(src).takeIf { it.type != null }
                ?: fail(src)
            // An empty raw would leave src unchanged and loop forever, so it throws instead.
            if (token.raw.isNullOrEmpty()) fail(src)
            // Cuts exactly the matched text off the front; for example, "# A\nb" with raw "# A\n"
            // leaves "b".
            src = src.substring(token.raw!!.length)
            tokens.add(token)
        }
        return tokens
    }

    override fun inline(src: String, tokens: UTSArray<NodesToken>): UTSArray<NodesToken> {
        inlineQueue.add(I_LexerInlineQueue(src = src, tokens = tokens))
        return tokens
    }

    /** The source with code spans, links, tags, known reference links and escapes masked out. */
    private fun mask(src: String): String {
        // The result always has src's length, so inlineTokens can cut both strings by the same raw
        // length and keep them aligned.
        val r = tokenizer.rules.inline
        val chars = src.toCharArray()
        fun fill(re: UTSRegExp, ch: Char, keepEnds: Boolean, check: ((String) -> Boolean)?) {
            val g = UTSRegExp(re.source, "g")
            while (true) {
                val m = g.exec(src) ?: break
                val s = m.index.toInt()
                val raw = m[0] ?: ""
                // A zero-width match would keep exec at the same index, so lastIndex is moved one
                // character on.
                if (raw.isEmpty()) { g.lastIndex = s + 1; continue }
                if (check != null && !check(raw)) continue
                // With keepEnds the first and last character stay, so "[x][y]" becomes "[aaaa]"
                // and its brackets remain visible.
                for (k in (if (keepEnds) s + 1 else s) until (if (keepEnds) s + raw.length - 1 else s + raw.length)) chars[k] = ch
            }
        }
        // A reference link is masked only when its label is defined: the second bracket's label is
        // used, or the first when the second is blank, normalised by normLabel.
        if (tokens.links.toMap().isNotEmpty()) fill(r.reflinkSearch, 'a', true) { raw ->
            val label = Regex("^!?\\[((?:\\\\[\\s\\S]|[^\\]\\\\])*)\\](?:\\[([^\\]]*)\\])?").find(raw)
            label != null && tokens.links[normLabel(label.groupValues[2].ifBlank { label.groupValues[1] })] != null
        }
        fill(r.blockSkip, 'a', true, null)
        // Each backslash escape is fully replaced with plus signs, so "\\*" becomes "++" and the
        // escaped star no longer counts as a delimiter.
        fill(r.anyPunctuation, '+', false, null)
        return String(chars)
    }

    override fun inlineTokens(srcSource: String, tokens: UTSArray<NodesToken>): UTSArray<NodesToken> {
        var src = srcSource
        var masked = mask(src)
        var prevChar = ""
        val t = tokenizer
        val exts = options.extensions?.inline
        while (src.isNotEmpty()) {
            // Bare URLs are tried only in gfm mode, outside a link, and at the start, after
            // whitespace or after one of * _ ~ (.
            val urlOk = options.gfm == true && !state.inLink && (prevChar.isEmpty() || prevChar.isBlank() || prevChar in "*_~(")
            val token = extension(exts, src, tokens)
                ?: t.escape(src).takeIf { it.type != null }
                ?: t.tag(src).takeIf { it.type != null }
                ?: t.link(src).takeIf { it.type != null }
                ?: t.reflink(src, this.tokens.links).takeIf { it.type != null }
                ?: t.emStrong(src, masked, prevChar).takeIf { it.type != null }
                ?: t.codespan(src).takeIf { it.type != null }
                ?: t.br(src).takeIf { it.type != null }
                ?: t.del(src).takeIf { it.type != null }
                ?: t.autolink(src).takeIf { it.type != null }
                ?: (if (urlOk) t.url(src).takeIf { it.type != null } else null)
                ?: cutText(t.inlineText(src), src, exts, tokens)
                ?: fail(src)
            val raw = token.raw ?: ""
            if (raw.isEmpty()) fail(src)
            src = src.substring(raw.length)
            masked = masked.substring(raw.length)
            // Holds the last consumed character, which emStrong and the next urlOk check use as
            // the left context.
            prevChar = raw.takeLast(1)
            val last = if (tokens.size > 0) tokens[tokens.size - 1] else null
            // Adjacent plain text tokens with no children and the same escaped flag merge, so "a"
            // followed by "b" becomes one text token "ab".
            if (token.type == "text" && last != null && last.type == "text" && token.tokens == null && last.tokens == null && last.escaped == token.escaped) {
                last.raw = last.raw + raw
                last.text = last.text + token.text
            } else tokens.add(token)
        }
        return tokens
    }

    /** Stops a text token where an inline extension would start. */
    private fun cutText(token: NodesToken, src: String, exts: UTSArray<(self: TokenizerThis, src: String, tokens: Any) -> NodesToken>?, tokens: UTSArray<NodesToken>): NodesToken? {
        // Returning null lets the caller's elvis chain reach fail when even inlineText found
        // nothing.
        if (token.type == null) return null
        if (exts == null) return token
        val raw = token.raw!!
        // Tries every later offset of the text; at the first offset where an extension matches,
        // the text ends there. For example, with raw "ab@c" and a match at index 2, the text
        // becomes "ab".
        for (i in 1 until raw.length) {
            if (extension(exts, src.substring(i), tokens) != null) {
                return NodesToken(type = "text", raw = raw.substring(0, i), text = raw.substring(0, i), escaped = token.escaped)
            }
        }
        return token
    }
}
