/*
 * Builds the HTML for each token kind as a string; block methods end with a newline and inline
 * ones do not. Nested content goes back through parser, using parse for block children and
 * parseInline for inline ones, so parser must be set before any call. Text, code and attribute
 * values go through escape, and hrefs go through cleanUrl before being escaped.
 */
package uts.sdk.modules.kuxMarked

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSObject

/** Passed as the first argument to extension renderers, giving them the parser. */
open class RendererThis(
    @JsonNotNull
    open var parser: I_Parser
) : UTSObject()

/** Percent-encodes what a URL may not hold as is; existing escapes stay. */
private fun cleanUrl(href: String): String {
    val sb = StringBuilder()
    /**
     * Works on UTF-8 bytes, so "é" becomes "%C3%A9" and a space becomes "%20". "%" is kept, so
     * "%20" passes unchanged.
     */
    for (b in href.toByteArray(Charsets.UTF_8)) {
        val c = b.toInt() and 0xff
        // Only ASCII letters, digits and the listed characters pass; every other byte is encoded.
        if (c < 0x80 && (c.toChar().isLetterOrDigit() || c.toChar() in "-_.!~*'();/?:@&=+$,#%")) sb.append(c.toChar())
        else sb.append('%').append(String.format("%02X", c))
    }
    return sb.toString()
}

/** Renders tokens to HTML. */
open class Renderer(options: MarkedOptions? = null) : I_Renderer {
    override var options: MarkedOptions = options ?: _getDefaults()
    override lateinit var parser: I_Parser

    /**
     * Renders a token's inline children; a token without children gives "".
     */
    private fun inline(token: NodesToken) = parser.parseInline(token.tokens ?: UTSArray(), null)

    override fun space(token: NodesToken): String = ""

    override fun code(token: NodesToken): String {
        // Only the first word of the info string names the language, so "js title=x" gives class
        // "language-js".
        val lang = (token.lang ?: "").split(Regex("\\s+"))[0]
        // Ensures exactly one trailing newline: "x" and "x\n" both become "x\n".
        val code = (token.text ?: "").removeSuffix("\n") + "\n"
        val body = if (token.escaped == true) code else escape(code, true)
        return (if (lang.isEmpty()) "<pre><code>" else "<pre><code class=\"language-" + escape(lang, false) + "\">") + body + "</code></pre>\n"
    }

    /**
     * Passes top as null, so loose text inside the quote is not wrapped in paragraphs.
     */
    override fun blockquote(token: NodesToken): String = "<blockquote>\n" + parser.parse(token.tokens!!, null) + "</blockquote>\n"

    override fun html(token: NodesToken): String = token.text ?: ""

    override fun heading(token: NodesToken): String = "<h${token.depth}>" + inline(token) + "</h${token.depth}>\n"

    override fun hr(token: NodesToken): String = "<hr>\n"

    override fun list(token: NodesToken): String {
        val tag = if (token.ordered == true) "ol" else "ul"
        // Ordered lists that start at 1 get no start attribute.
        val start = if (token.ordered == true && token.start != 1) " start=\"${token.start}\"" else ""
        return "<$tag$start>\n" + token.items!!.joinToString("") { listitem(it) } + "</$tag>\n"
    }

    override fun listitem(item: NodesToken): String {
        // Loose items pass top as true, so their text is wrapped in paragraphs; tight items keep
        // it bare.
        var body = parser.parse(item.tokens!!, item.loose == true)
        if (item.task == true) {
            val box = checkbox(item) + " "
            // In a loose item the checkbox goes inside the first paragraph, so "<p>done</p>"
            // becomes "<p><input …> done</p>".
            body = if (item.loose == true && body.startsWith("<p>")) "<p>" + box + body.substring(3) else box + body
        }
        return "<li>$body</li>\n"
    }

    override fun paragraph(token: NodesToken): String = "<p>" + inline(token) + "</p>\n"

    override fun table(token: NodesToken): String {
        // The header cells form a single row whose text is the already rendered cells.
        val head = tablerow(NodesToken(text = token.header!!.joinToString("") { tablecell(it) }))
        val body = token.rows!!.joinToString("") { row -> tablerow(NodesToken(text = row.joinToString("") { tablecell(it) })) }
        // Without body rows, no tbody element is written.
        return "<table>\n<thead>\n" + head + "</thead>\n" + (if (body.isEmpty()) "" else "<tbody>\n$body</tbody>\n") + "</table>\n"
    }

    override fun tablerow(token: NodesToken): String = "<tr>\n" + token.text + "</tr>\n"

    override fun tablecell(cell: TableCell): String {
        val tag = if (cell.header) "th" else "td"
        // The align value is written as given, without escaping.
        val align = if (cell.align.isNullOrEmpty()) "" else " align=\"${cell.align}\""
        return "<$tag$align>" + parser.parseInline(cell.tokens, null) + "</$tag>\n"
    }

    override fun strong(token: NodesToken): String = "<strong>" + inline(token) + "</strong>"

    override fun em(token: NodesToken): String = "<em>" + inline(token) + "</em>"

    /**
     * The span's text is always escaped, entities included, since code shows characters literally.
     */
    override fun codespan(token: NodesToken): String = "<code>" + escape(token.text ?: "", true) + "</code>"

    override fun br(token: NodesToken): String = "<br>"

    override fun del(token: NodesToken): String = "<del>" + inline(token) + "</del>"

    override fun link(token: NodesToken): String {
        // Uses escape with encode off, so entities already in the title are kept.
        val title = if (token.title == null) "" else " title=\"" + escape(token.title!!, false) + "\""
        return "<a href=\"" + escape(cleanUrl(token.href ?: ""), false) + "\"" + title + ">" + inline(token) + "</a>"
    }

    override fun image(token: NodesToken): String {
        // Alt text is rendered as plain text through the text renderer, then escaped for the
        // attribute.
        val alt = parser.parseInline(token.tokens ?: UTSArray(), parser.textRenderer)
        val title = if (token.title == null) "" else " title=\"" + escape(token.title!!, false) + "\""
        return "<img src=\"" + escape(cleanUrl(token.href ?: ""), false) + "\" alt=\"" + escape(alt, false) + "\"" + title + ">"
    }

    override fun text(token: NodesToken): String =
        if (token.tokens != null) inline(token) else if (token.escaped == true) token.text ?: "" else escape(token.text ?: "", false)

    override fun checkbox(token: NodesToken): String =
        "<input " + (if (token.checked == true) "checked=\"\" " else "") + "disabled=\"\" type=\"checkbox\">"
}
