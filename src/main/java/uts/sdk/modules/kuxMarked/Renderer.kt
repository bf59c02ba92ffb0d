package uts.sdk.modules.kuxMarked

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

/** Passed as the first argument to extension renderers, giving them the parser. */
open class RendererThis(
    @JsonNotNull
    open var parser: I_Parser
) : UTSObject()

/** Percent-encodes what a URL may not hold as is; existing escapes stay. */
private fun cleanUrl(href: String): String {
    val sb = StringBuilder()
    for (b in href.toByteArray(Charsets.UTF_8)) {
        val c = b.toInt() and 0xff
        if (c < 0x80 && (c.toChar().isLetterOrDigit() || c.toChar() in "-_.!~*'();/?:@&=+$,#%")) sb.append(c.toChar())
        else sb.append('%').append(String.format("%02X", c))
    }
    return sb.toString()
}

/** Renders tokens to HTML. */
open class Renderer(options: MarkedOptions? = null) : I_Renderer {
    override var options: MarkedOptions = options ?: _getDefaults()
    override lateinit var parser: I_Parser

    private fun inline(token: NodesToken) = parser.parseInline(token.tokens ?: io.dcloud.uts.UTSArray(), null)

    override fun space(token: NodesToken): String = ""

    override fun code(option: NodesToken): String {
        val lang = (option.lang ?: "").split(Regex("\\s+"))[0]
        val code = (option.text ?: "").removeSuffix("\n") + "\n"
        val body = if (option.escaped == true) code else escape(code, true)
        return (if (lang.isEmpty()) "<pre><code>" else "<pre><code class=\"language-" + escape(lang, false) + "\">") + body + "</code></pre>\n"
    }

    override fun blockquote(option: NodesToken): String = "<blockquote>\n" + parser.parse(option.tokens!!, null) + "</blockquote>\n"

    override fun html(option: NodesToken): String = option.text ?: ""

    override fun heading(option: NodesToken): String = "<h${option.depth}>" + inline(option) + "</h${option.depth}>\n"

    override fun hr(token: NodesToken): String = "<hr>\n"

    override fun list(token: NodesToken): String {
        val tag = if (token.ordered == true) "ol" else "ul"
        val start = if (token.ordered == true && token.start != 1) " start=\"${token.start}\"" else ""
        return "<$tag$start>\n" + token.items!!.joinToString("") { listitem(it) } + "</$tag>\n"
    }

    override fun listitem(item: NodesToken): String {
        var body = parser.parse(item.tokens!!, item.loose == true)
        if (item.task == true) {
            val box = checkbox(item) + " "
            body = if (item.loose == true && body.startsWith("<p>")) "<p>" + box + body.substring(3) else box + body
        }
        return "<li>$body</li>\n"
    }

    override fun paragraph(option: NodesToken): String = "<p>" + inline(option) + "</p>\n"

    override fun table(optionSource: NodesToken): String {
        val head = tablerow(NodesToken(text = optionSource.header!!.joinToString("") { tablecell(it) }))
        val body = optionSource.rows!!.joinToString("") { row -> tablerow(NodesToken(text = row.joinToString("") { tablecell(it) })) }
        return "<table>\n<thead>\n" + head + "</thead>\n" + (if (body.isEmpty()) "" else "<tbody>\n$body</tbody>\n") + "</table>\n"
    }

    override fun tablerow(option: NodesToken): String = "<tr>\n" + option.text + "</tr>\n"

    override fun tablecell(optionSource: TableCell): String {
        val tag = if (optionSource.header) "th" else "td"
        val align = if (optionSource.align.isNullOrEmpty()) "" else " align=\"${optionSource.align}\""
        return "<$tag$align>" + parser.parseInline(optionSource.tokens, null) + "</$tag>\n"
    }

    override fun strong(option: NodesToken): String = "<strong>" + inline(option) + "</strong>"

    override fun em(option: NodesToken): String = "<em>" + inline(option) + "</em>"

    override fun codespan(option: NodesToken): String = "<code>" + escape(option.text ?: "", true) + "</code>"

    override fun br(optionSource: NodesToken): String = "<br>"

    override fun del(option: NodesToken): String = "<del>" + inline(option) + "</del>"

    override fun link(option: NodesToken): String {
        val title = if (option.title == null) "" else " title=\"" + escape(option.title!!, false) + "\""
        return "<a href=\"" + escape(cleanUrl(option.href ?: ""), false) + "\"" + title + ">" + inline(option) + "</a>"
    }

    override fun image(option: NodesToken): String {
        val alt = parser.parseInline(option.tokens ?: io.dcloud.uts.UTSArray(), parser.textRenderer)
        val title = if (option.title == null) "" else " title=\"" + escape(option.title!!, false) + "\""
        return "<img src=\"" + escape(cleanUrl(option.href ?: ""), false) + "\" alt=\"" + escape(alt, false) + "\"" + title + ">"
    }

    override fun text(option: NodesToken): String =
        if (option.tokens != null) inline(option) else if (option.escaped == true) option.text ?: "" else escape(option.text ?: "", false)

    override fun checkbox(option: NodesToken): String =
        "<input " + (if (option.checked == true) "checked=\"\" " else "") + "disabled=\"\" type=\"checkbox\">"
}
