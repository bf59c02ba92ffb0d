/*
 * Turns Markdown source into tokens one construct at a time. Each public method tests the head of
 * its input with a rule from `rules` and measures how far the construct reaches. It then returns a
 * NodesToken whose `raw` is the consumed prefix, or a typeless token from none() on failure. Block
 * methods hand inner text back to the lexer through blocks, lexer.inline or lexer.inlineTokens, so
 * `lexer` must be assigned before any method runs, and nested calls share lexer.state. def() fills
 * lexer.tokens.links, and reflink() looks labels up in the links object it is given.
 */
package uts.sdk.modules.kuxMarked

import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSJSONObject
import io.dcloud.uts.UTSRegExp
import io.dcloud.uts.replace

/** "No match": a token without a type. */
internal fun none() = NodesToken()

/**
 * Returns the offset just past the newline that ends the line starting at `pos`, or src.length
 * when that line has no newline. For example, "ab\ncd" from 0 gives 3 and from 3 gives 5.
 */
internal fun lineEnd(src: String, pos: Int): Int = src.indexOf('\n', pos).let { if (it < 0) src.length else it + 1 }

/** Columns of leading white space, a tab reaching the next multiple of 4 (counted from column `col`). */
internal fun indentCols(s: String, col: Int = 0): Int {
    var c = col
    // Counting stops at the first other character. For example, " \tx" from column 0 counts 1 for
    // the space, then the tab moves to 1+4-1=4, giving 4.
    for (ch in s) c = when (ch) { ' ' -> c + 1; '\t' -> c + 4 - c % 4; else -> return c - col }
    return c - col
}

/** Removes `n` columns of leading white space (a tab that reaches past them leaves spaces). */
internal fun stripCols(s: String, n: Int, col: Int = 0): String {
    var c = col
    var i = 0
    // Walks until `n` columns are covered, so a non-white character met earlier stops it with
    // fewer columns removed. A tab that would overshoot is replaced by its leftover spaces:
    // stripCols("\tx", 2) covers columns 0..4 and returns two spaces plus "x".
    while (i < s.length && c - col < n) {
        when (s[i]) {
            ' ' -> c++
            '\t' -> { val w = 4 - c % 4; if (c - col + w > n) return " ".repeat(c - col + w - n) + s.substring(i + 1); c += w }
            else -> return s.substring(i)
        }
        i++
    }
    return s.substring(i)
}

/**
 * Matches a backslash before one ASCII punctuation character (the ranges !-/, :-@, [-` and {-~),
 * with the g flag so every occurrence is found.
 */
private val unescapeRe = UTSRegExp("""\\([!-/:-@\[-`{-~])""", "g")
/**
 * Keeps only the punctuation character, so "\\*a\\*" becomes "*a*", while a backslash before a
 * letter stays.
 */
internal fun unescapeMd(s: String): String = s.replace(unescapeRe, "$1")

/** Link labels match case-insensitively, with inner white space collapsed. */
internal fun normLabel(s: String): String = s.trim().replace(Regex("\\s+"), " ").lowercase()

/**
 * Matches, after up to three spaces, an ATX heading opener, a backtick fence with no backtick on
 * the rest of its line, a tilde fence, `>`, a bullet followed by content, or an ordered marker
 * numbered 1. The word html is swapped for htmlInterrupt before the regex is built.
 */
private val paraInterrupt = edit("""^ {0,3}(?:#{1,6}(?:[ \t]|$)|`{3,}[^`\n]*$|~{3,}|>|[*+-][ \t]+\S|1[.)][ \t]+\S|html)""")
    .replace("html", htmlInterrupt).getRegex()
/**
 * Fence opener used to stop lazy continuation inside blockquotes and lists, and excluded from
 * interrupts() in pedantic mode.
 */
private val fenceLine = UTSRegExp("""^ {0,3}(?:`{3,}|~{3,})""")
/**
 * Group 1 holds the box content; a white-space run or the end of the text must follow the closing
 * bracket.
 */
private val taskRe = UTSRegExp("""^\[([ xX])\](?:[ \t]+|$)""")
private val rawHtmlOpen = UTSRegExp("""^ {0,3}<(script|pre|style|textarea)(?:[\s>]|$)""", "i")
private val rawHtmlClose = UTSRegExp("""</(?:script|pre|style|textarea)>""", "i")

/**
 * The tokenizer: each method reads one construct at the head of `src` and returns its token, or a
 * token without a type when the construct is not there.
 */
open class Tokenizer(options: MarkedOptions? = null) : I_Tokenizer {
    // Falls back to the defaults when no options are given.
    override var options: MarkedOptions = options ?: _getDefaults()
    // Built once at construction, so assigning `options` later leaves `rules` unchanged.
    override var rules: Rules = rulesFor(this.options)
    // Must be set before any method that lexes inner text is called.
    override lateinit var lexer: I_Lexer

    /** Group `i` of a match, or "" where the group took no part. */
    private fun group(m: UTSArray<String?>, i: Int): String = m[i] ?: ""

    /** Whether a line ends a paragraph (or a table, or a lazy continuation). */
    private fun interrupts(line: String): Boolean =
        paraInterrupt.test(line) && !(options.pedantic == true && fenceLine.test(line)) || rules.block.hr.test(line)

    private fun blocks(src: String): UTSArray<NodesToken> {
        val top = lexer.state.top
        // Nested content is lexed with top switched off, and the caller's value is restored
        // afterwards.
        lexer.state.top = false
        @Suppress("UNCHECKED_CAST")
        val tokens = lexer.blockTokens(src, UTSArray<NodesToken>(), null) as UTSArray<NodesToken>
        lexer.state.top = top
        return tokens
    }

    override fun space(src: String): NodesToken {
        val m = rules.block.newline.exec(src) ?: return none()
        // An empty match is refused, since a space token with empty raw would consume nothing.
        return if (group(m, 0).isEmpty()) none() else NodesToken(type = "space", raw = group(m, 0))
    }

    override fun code(src: String): NodesToken {
        val m = rules.block.code.exec(src) ?: return none()
        // Drops the final newline, then removes up to four columns of indentation from each line,
        // with tabs expanded by stripCols.
        val text = group(m, 0).removeSuffix("\n").split("\n").joinToString("\n") { stripCols(it, 4) }
        return NodesToken(type = "code", raw = group(m, 0), codeBlockStyle = "indented", text = text)
    }

    override fun fences(src: String): NodesToken {
        val m = rules.block.fences.exec(src) ?: return none()
        // A backtick opener whose group 4 contains a backtick is not taken as a fence.
        if (group(m, 3) == "`" && group(m, 4).contains('`')) return none()
        val indent = group(m, 1).length
        // Each content line loses as many leading spaces as group 1 holds, or all of its leading
        // spaces if it has fewer. With an indent of 2, "    x" becomes "  x" and " y" becomes "y".
        // Tabs are not counted.
        val text = group(m, 5).removeSuffix("\n").split("\n").joinToString("\n") { line ->
            val n = line.length - line.trimStart(' ').length
            line.substring(minOf(n, indent))
        }
        // Only the first white-space-separated word of the unescaped info string is kept, so an
        // empty info string gives "".
        val lang = unescapeMd(group(m, 4).trim()).split(Regex("\\s+"))[0]
        return NodesToken(type = "code", raw = group(m, 0), lang = lang, text = text)
    }

    override fun heading(src: String): NodesToken {
        val m = rules.block.heading.exec(src) ?: return none()
        var text = group(m, 2).trim()
        // In pedantic mode any trailing # run is cut. Otherwise a text made only of # becomes
        // empty, and a closing run goes only when space or tab precedes it: "foo ##" gives "foo",
        // while "foo#" is kept.
        text = if (options.pedantic == true) text.replace(Regex("#+$"), "").trim()
        else if (Regex("^#+$").matches(text)) "" else text.replace(Regex("[ \t]+#+$"), "")
        return NodesToken(type = "heading", raw = group(m, 0), depth = group(m, 1).length, text = text, tokens = lexer.inline(text, UTSArray()))
    }

    override fun hr(src: String): NodesToken {
        val m = rules.block.hr.exec(src) ?: return none()
        return NodesToken(type = "hr", raw = group(m, 0))
    }

    override fun blockquote(src: String): NodesToken {
        if (!rules.block.blockquote.test(src)) return none()
        val lines = ArrayList<String>()
        var pos = 0
        var lazyOk = false
        // Each line is either quoted, losing its marker by the match length, or a lazy
        // continuation. A line that is neither ends the quote.
        while (pos < src.length) {
            val end = lineEnd(src, pos)
            val ln = src.substring(pos, end).removeSuffix("\n")
            val q = rules.block.blockquote.exec(ln)
            if (q != null) {
                val inner = ln.substring(group(q, 0).length)
                lines.add(inner)
                // Laziness is allowed after a quoted line only if that line is non-blank, not a
                // fence opener and indented under 4 columns, so a quoted blank line stops the
                // following unquoted line.
                lazyOk = inner.isNotBlank() && !fenceLine.test(inner) && indentCols(inner) < 4
            } else if (lazyOk && ln.isNotBlank() && !interrupts(ln)) {
                lines.add(ln)
            } else break
            pos = end
        }
        val raw = src.substring(0, pos)
        // Joining drops the last newline, so one is added back when raw ended with one.
        val text = lines.joinToString("\n") + (if (raw.endsWith("\n")) "\n" else "")
        return NodesToken(type = "blockquote", raw = raw, text = text, tokens = blocks(text))
    }

    override fun list(source: String): NodesToken {
        val first = rules.block.list.exec(source) ?: return none()
        // The first item fixes the list kind (digit or bullet) and the delimiter character. Any
        // later marker that differs in either, such as "1)" after "1." or "+" after "-", ends the
        // list.
        val ordered = group(first, 2)[0].isDigit()
        val delim = group(first, 2).last()
        val items = UTSArray<NodesToken>()
        var loose = false
        var pos = 0
        while (pos < source.length) {
            val m = rules.block.list.exec(source.substring(pos)) ?: break
            val marker = group(m, 2)
            if (marker[0].isDigit() != ordered || marker.last() != delim) break
            val after = group(m, 3)
            // The column after the marker: with group 1 of two characters and marker "10.", base
            // is 5.
            val base = group(m, 1).length + marker.length
            val blankStart = after.isBlank()
            // Padding is measured from column `base`. A blank first line, or more than 4 columns,
            // counts as 1, so the extra spaces stay in the content: "-" followed by six spaces and
            // "x" keeps five spaces before "x".
            var pad = if (blankStart) 1 else indentCols(after, base)
            if (pad > 4) pad = 1
            val contentIndent = base + pad
            // A blank first line stores a "" placeholder, which is dropped again when the text is
            // joined.
            val lines = arrayListOf(if (blankStart) "" else stripCols(after, pad, base))
            var p = lineEnd(source, pos)
            var contentEnd = p
            var blanks = 0
            while (p < source.length) {
                val e = lineEnd(source, p)
                val ln = source.substring(p, e).removeSuffix("\n")
                if (ln.isBlank()) {
                    // An item that starts blank and is followed by a blank line ends at once,
                    // empty.
                    if (blankStart && lines.size == 1) break
                    // Blank lines are kept provisionally without moving contentEnd, so trailing
                    // blanks stay out of raw unless a sibling item follows.
                    blanks++; lines.add(""); p = e; continue
                }
                // Lines indented to the content column belong to the item and lose exactly that
                // many columns.
                if (indentCols(ln) >= contentIndent) {
                    lines.add(stripCols(ln, contentIndent)); blanks = 0; p = e; contentEnd = e; continue
                }
                // Lazy continuation is allowed only straight after a non-blank line, and only with
                // an even count of fence lines (no open fence). The line also must not interrupt a
                // paragraph or start a list item.
                if (blanks == 0 && lines.last().isNotBlank() && lines.count { fenceLine.test(it) } % 2 == 0 &&
                    !interrupts(ln) && !rules.block.list.test(ln)) {
                    lines.add(ln); p = e; contentEnd = e; continue
                }
                break
            }
            // Trailing blank lines are trimmed, but at least one line is kept.
            while (lines.size > 1 && lines.last().isBlank()) lines.removeAt(lines.size - 1)
            val next = if (p < source.length) rules.block.list.exec(source.substring(p)) else null
            // The next line continues the list only if it is a list marker of the same kind and
            // delimiter that is not a thematic break. The item's raw then runs to p, taking in the
            // blank lines between items.
            val sibling = next != null && group(next, 2)[0].isDigit() == ordered && group(next, 2).last() == delim &&
                !rules.block.hr.test(source.substring(p))
            val end = if (sibling) p else contentEnd
            // Blank lines between two items make the whole list loose.
            if (sibling && blanks > 0) loose = true
            var text = (if (blankStart) lines.drop(1) else lines).joinToString("\n")
            var task = false
            var checked: Boolean? = null
            if (options.gfm == true) {
                val t = taskRe.exec(text)
                // "[ ]", "[x]" or "[X]" marks a task (checked for x or X) and is removed before
                // the text is lexed.
                if (t != null) { task = true; checked = group(t, 1) != " "; text = text.substring(group(t, 0).length) }
            }
            val tokens = blocks(text)
            // A space token before an item's last token means a blank line inside the item, which
            // makes the list loose.
            for (i in 0 until tokens.size - 1) if (tokens[i].type == "space") loose = true
            items.add(NodesToken(type = "list_item", raw = source.substring(pos, end), task = task, checked = checked,
                loose = false, text = text, tokens = tokens))
            pos = end
            if (!sibling) break
        }
        for (item in items) {
            item.loose = loose
            // Looseness is decided only after all items are read and is then applied to each item.
            // Tight lists turn paragraphs into text tokens.
            if (!loose) for (t in item.tokens!!) if (t.type == "paragraph") t.type = "text"
        }
        // The start number comes from the first marker without its delimiter, so "3)" gives 3.
        // Bullet lists get "".
        val start: Any = if (ordered) group(first, 2).dropLast(1).toInt() else ""
        return NodesToken(type = "list", raw = source.substring(0, pos), ordered = ordered, start = start, loose = loose, items = items)
    }

    override fun html(src: String): NodesToken {
        val m = rules.block.html.exec(src) ?: return none()
        val head = group(m, 0).trimStart()
        // Raw elements end at their closing tag, comments at "-->", processing instructions at
        // "?>", CDATA at "]]>" and other <! declarations at ">". Anything else ends at a blank
        // line.
        val close = when {
            rawHtmlOpen.test(src) -> rawHtmlClose
            head.startsWith("<!--") -> "-->"
            head.startsWith("<?") -> "?>"
            head.startsWith("<![CDATA[") -> "]]>"
            head.startsWith("<!") -> ">"
            else -> null
        }
        var end: Int
        if (close != null) {
            // A fresh global copy with lastIndex 0 searches src from its start. The string search
            // starts two past the first '<', so in "<?x?>" "?>" is found at 3.
            val at = if (close is UTSRegExp) UTSRegExp(close.source, "gi").also { it.lastIndex = 0 }.exec(src)?.index?.toInt() ?: -1
            else src.indexOf(close as String, src.indexOf('<') + 2)
            // The block runs to the end of the line holding the close, or to the end of src when
            // no close exists.
            end = if (at < 0) src.length else lineEnd(src, at)
        } else {
            // Without a close marker the block takes lines until a blank line, which is left out
            // of raw.
            end = lineEnd(src, 0)
            while (end < src.length) {
                val e = lineEnd(src, end)
                if (src.substring(end, e).isBlank()) break
                end = e
            }
        }
        val raw = src.substring(0, end)
        // pre is set for the regex-closed elements except textarea.
        return NodesToken(type = "html", raw = raw, block = true, pre = close is UTSRegExp && !head.lowercase().startsWith("<textarea"), text = raw)
    }

    override fun def(src: String): NodesToken {
        val m = rules.block.def.exec(src) ?: return none()
        val tag = normLabel(group(m, 1))
        // Angle brackets around the destination are removed before unescaping.
        val href = unescapeMd(group(m, 2).let { if (it.startsWith("<")) it.substring(1, it.length - 1) else it })
        // The title loses its first and last characters, its delimiters. With no group 3 the title
        // is null.
        val title = m[3]?.let { unescapeMd(it.substring(1, it.length - 1)) }
        val links = lexer.tokens.links
        // The first definition of a label wins; later duplicates still yield def tokens but do not
        // overwrite it.
        if (links[tag] == null) links[tag] = InlineLink(href = href, title = title)
        return NodesToken(type = "def", raw = group(m, 0), tag = tag, href = href, title = title)
    }

    private fun splitCells(line: String): kotlin.collections.List<String> {
        var s = line.trim()
        // One outer pipe is dropped at each end, a trailing one only if not escaped. "\|" becomes
        // a literal pipe and each cell is trimmed, so "| a | b\|c |" gives ["a", "b|c"].
        if (s.startsWith("|")) s = s.substring(1)
        if (s.endsWith("|") && !s.endsWith("\\|")) s = s.dropLast(1)
        val cells = ArrayList<String>()
        val cur = StringBuilder()
        var i = 0
        while (i < s.length) {
            if (s[i] == '\\' && i + 1 < s.length && s[i + 1] == '|') { cur.append('|'); i += 2; continue }
            if (s[i] == '|') { cells.add(cur.toString().trim()); cur.setLength(0) } else cur.append(s[i])
            i++
        }
        cells.add(cur.toString().trim())
        return cells
    }

    override fun table(src: String): NodesToken {
        val e1 = lineEnd(src, 0)
        // A table needs a pipe in its first line and at least one line after it.
        if (e1 >= src.length || !src.substring(0, e1).contains('|')) return none()
        val delimRow = rules.block.table.exec(src.substring(e1)) ?: return none()
        val headers = splitCells(src.substring(0, e1))
        val align = UTSArray<String>()
        for (c in splitCells(group(delimRow, 0))) align.add(when {
            c.startsWith(":") && c.endsWith(":") -> "center"
            c.endsWith(":") -> "right"
            c.startsWith(":") -> "left"
            else -> ""
        })
        // Header and delimiter cell counts must agree, or no table is produced.
        if (headers.size != align.size) return none()
        fun cells(texts: kotlin.collections.List<String>, header: Boolean): UTSArray<TableCell> {
            val row = UTSArray<TableCell>()
            for (i in 0 until headers.size) {
                // Rows are fitted to the header count: missing cells become "" and extra cells are
                // dropped.
                val t = texts.getOrElse(i) { "" }
                row.add(TableCell(text = t, tokens = lexer.inline(t, UTSArray()), header = header, align = align[i].ifEmpty { null }))
            }
            return row
        }
        val rows = UTSArray<UTSArray<TableCell>>()
        var pos = e1 + group(delimRow, 0).length
        while (pos < src.length) {
            val e = lineEnd(src, pos)
            val ln = src.substring(pos, e).removeSuffix("\n")
            // The body stops at a blank line or any line that would interrupt a paragraph.
            if (ln.isBlank() || interrupts(ln)) break
            rows.add(cells(splitCells(ln), false))
            pos = e
        }
        return NodesToken(type = "table", raw = src.substring(0, pos), align = align, header = cells(headers, true), rows = rows)
    }

    /** Scans paragraph lines: (end of the text lines, end of the construct, setext depth or 0). */
    private fun paraScan(src: String): Triple<Int, Int, Int>? {
        var p = lineEnd(src, 0)
        // A blank first line is no paragraph.
        if (src.substring(0, p).isBlank()) return null
        while (p < src.length) {
            val e = lineEnd(src, p)
            val ln = src.substring(p, e).removeSuffix("\n")
            if (ln.isBlank()) break
            val lh = rules.block.lheading.exec(ln)
            // An underline on any later line makes a setext heading: '=' gives depth 1, anything
            // else depth 2. The text ends before the underline, and the construct ends after it.
            if (lh != null) return Triple(p, e, if (group(lh, 1)[0] == '=') 1 else 2)
            // A line with a pipe followed by a delimiter row starts a table, so the paragraph ends
            // before it.
            if (interrupts(ln) || (ln.contains('|') && e < src.length && rules.block.table.test(src.substring(e)))) break
            p = e
        }
        // Without an underline, the text end and the construct end are the same.
        return Triple(p, p, 0)
    }

    // Strips each line's leading white space and the whole text's trailing white space.
    private fun paraText(src: String, end: Int) =
        src.substring(0, end).removeSuffix("\n").split("\n").joinToString("\n") { it.trimStart() }.trimEnd()

    override fun lheading(src: String): NodesToken {
        val s = paraScan(src) ?: return none()
        // lheading and paragraph share paraScan. The setext depth decides which of them accepts a
        // non-blank head.
        if (s.third == 0) return none()
        val text = paraText(src, s.first)
        return NodesToken(type = "heading", raw = src.substring(0, s.second), depth = s.third, text = text, tokens = lexer.inline(text, UTSArray()))
    }

    override fun paragraph(src: String): NodesToken {
        val s = paraScan(src) ?: return none()
        if (s.third != 0) return none()
        val text = paraText(src, s.first)
        return NodesToken(type = "paragraph", raw = src.substring(0, s.second), text = text, tokens = lexer.inline(text, UTSArray()))
    }

    override fun text(src: String): NodesToken {
        val m = rules.block.text.exec(src) ?: return none()
        val text = group(m, 0).removeSuffix("\n")
        return NodesToken(type = "text", raw = group(m, 0), text = text, tokens = lexer.inline(text, UTSArray()))
    }

    override fun escape(src: String): NodesToken {
        val m = rules.inline.escape.exec(src) ?: return none()
        return NodesToken(type = "escape", raw = group(m, 0), text = group(m, 1))
    }

    override fun tag(src: String): NodesToken {
        val m = rules.inline.tag.exec(src) ?: return none()
        val raw = group(m, 0)
        val state = lexer.state
        // An opening <a with white space after sets inLink and </a> clears it. pre, code, kbd and
        // script tags switch inRawBlock the same way. The state after the change is copied into
        // the token.
        if (Regex("^<a\\s", RegexOption.IGNORE_CASE).containsMatchIn(raw)) state.inLink = true
        else if (Regex("^</a>", RegexOption.IGNORE_CASE).containsMatchIn(raw)) state.inLink = false
        if (Regex("^<(pre|code|kbd|script)(\\s|>)", RegexOption.IGNORE_CASE).containsMatchIn(raw)) state.inRawBlock = true
        else if (Regex("^</(pre|code|kbd|script)(\\s|>)", RegexOption.IGNORE_CASE).containsMatchIn(raw)) state.inRawBlock = false
        return NodesToken(type = "html", raw = raw, inLink = state.inLink, inRawBlock = state.inRawBlock, block = false, text = raw)
    }

    /** Index of the `]` that closes the `[` at `open`, or -1 (code spans and escapes are skipped). */
    private fun closeBracket(s: String, open: Int): Int {
        var depth = 0
        var i = open
        while (i < s.length) {
            // A backslash skips the next character. A backtick skips a whole code span when the
            // code rule matches there, otherwise its backtick run. Nested brackets are counted, so
            // "[a[b]c]" returns 6.
            when (s[i]) {
                '\\' -> i++
                '`' -> {
                    val m = rules.inline.code.exec(s.substring(i))
                    if (m != null) i += group(m, 0).length - 1 else while (i + 1 < s.length && s[i + 1] == '`') i++
                }
                '[' -> depth++
                ']' -> { depth--; if (depth == 0) return i }
            }
            i++
        }
        return -1
    }

    private fun linkToken(raw: String, text: String, href: String, title: String?): NodesToken {
        val image = raw.startsWith("!")
        val state = lexer.state
        val was = state.inLink
        // While a link's text is lexed, inLink is set so nested links are refused. Images do not
        // set it, and the previous value is restored afterwards.
        if (!image) state.inLink = true
        val tokens = lexer.inlineTokens(text, UTSArray())
        state.inLink = was
        return NodesToken(type = if (image) "image" else "link", raw = raw, href = href, title = title, text = text, tokens = tokens)
    }

    override fun link(src: String): NodesToken {
        if (!rules.inline.link.test(src)) return none()
        val open = src.indexOf('[')
        val close = closeBracket(src, open)
        // The closing bracket must be followed directly by '('.
        if (close < 0 || close + 1 >= src.length || src[close + 1] != '(') return none()
        var i = close + 2
        fun skipWs() { while (i < src.length && (src[i] == ' ' || src[i] == '\t' || src[i] == '\n')) i++ }
        skipWs()
        var href: String
        if (i < src.length && src[i] == '<') {
            val e = src.indexOf('>', i)
            // An angle-bracket destination may not span lines.
            if (e < 0 || src.substring(i, e).contains('\n')) return none()
            href = src.substring(i + 1, e); i = e + 1
        } else {
            val s = i
            var depth = 0
            // A bare destination ends at white space, a control character or an unbalanced ')'.
            // Escaped pairs are skipped, so "a(b)c)" yields "a(b)c".
            while (i < src.length) {
                val c = src[i]
                if (c == '\\' && i + 1 < src.length) { i += 2; continue }
                if (c.isWhitespace() || c.code < 0x20) break
                if (c == '(') depth++
                if (c == ')') { if (depth == 0) break; depth-- }
                i++
            }
            href = src.substring(s, i)
        }
        val hrefEnd = i
        skipWs()
        var title: String? = null
        // A title needs white space after the destination. It is delimited by '"', '\'' or '(' ...
        // ')', and an unterminated title fails.
        if (i < src.length && i > hrefEnd && (src[i] == '"' || src[i] == '\'' || src[i] == '(')) {
            val q = if (src[i] == '(') ')' else src[i]
            var j = i + 1
            while (j < src.length && src[j] != q) { if (src[j] == '\\') j++; j++ }
            if (j >= src.length) return none()
            title = unescapeMd(src.substring(i + 1, j)); i = j + 1
            skipWs()
        }
        if (i >= src.length || src[i] != ')') return none()
        // A non-image link is refused inside another link.
        if (!src.startsWith("!") && lexer.state.inLink) return none()
        return linkToken(src.substring(0, i + 1), src.substring(open + 1, close), unescapeMd(href), title)
    }

    override fun reflink(src: String, links: UTSJSONObject): NodesToken {
        // The reference form is tried first, then the shortcut form.
        val m = rules.inline.reflink.exec(src) ?: rules.inline.nolink.exec(src) ?: return none()
        // A non-blank group 2 names the label; otherwise the link text does, so "[Foo][]" looks up
        // "foo".
        val label = if ((m.size > 2) && group(m, 2).isNotBlank()) group(m, 2) else group(m, 1)
        // An unknown label yields no token.
        val def = links[normLabel(label)] as? InlineLink ?: return none()
        if (!src.startsWith("!") && lexer.state.inLink) return none()
        return linkToken(group(m, 0), group(m, 1), def.href, def.title)
    }

    // An empty string, used at the start or end of input, counts as white space.
    private fun isWs(c: String) = c.isEmpty() || c.isBlank() || c == "\u00a0"
    private fun isPunct(c: String) = c.isNotEmpty() && rules.inline.punctuation.test(c)
    private fun leftFlank(b: String, a: String) = !isWs(a) && (!isPunct(a) || isWs(b) || isPunct(b))
    private fun rightFlank(b: String, a: String) = !isWs(b) && (!isPunct(b) || isWs(a) || isPunct(a))
    // '*' opens whenever left-flanking. '_' also needs not to be right-flanking or to follow
    // punctuation, so in "a_b" an underscore can neither open nor close, while '*' can do both.
    private fun canOpen(b: String, a: String, c: Char) = leftFlank(b, a) && (c == '*' || !rightFlank(b, a) || isPunct(b))
    private fun canClose(b: String, a: String, c: Char) = rightFlank(b, a) && (c == '*' || !leftFlank(b, a) || isPunct(a))

    override fun emStrong(src: String, masked: String, prevChar: String): NodesToken {
        val left = rules.inline.emStrongLDelim.exec(src) ?: return none()
        val n = group(left, 0).length
        val c = src[0]
        // masked is read at the same offsets as src.
        fun at(i: Int) = if (i < masked.length) masked[i].toString() else ""
        if (!canOpen(prevChar, at(n), c)) return none()
        // Whether the opening run could also close; this feeds the rule of three below.
        val lBoth = canClose(prevChar, at(n), c)
        // A global copy of the closing rule for this character starts scanning just after the
        // opening run.
        val rRe = UTSRegExp((if (c == '*') rules.inline.emStrongRDelimAst else rules.inline.emStrongRDelimUnd).source, "g")
        rRe.lastIndex = n
        // inner runs that may still open: remaining length, run length, 1 when the run can also close
        val inner = ArrayList<IntArray>()
        // Rule of three: lengths 1 and 2 sum to 3 and are blocked, while 3 and 3 are not, since
        // both are multiples of 3.
        fun three(a: Int, b: Int) = (a + b) % 3 == 0 && (a % 3 != 0 || b % 3 != 0)
        while (true) {
            val r = rRe.exec(masked) ?: break
            val len = group(r, 0).length
            val pos = r.index.toInt()
            val before = at(pos - 1)
            val after = at(pos + len)
            val opens = canOpen(before, after, c)
            // A run that cannot close is recorded as an inner opener if it can open; otherwise it
            // is ignored.
            if (!canClose(before, after, c)) { if (opens) inner.add(intArrayOf(len, len, 0)); continue }
            var rest = len
            // A closing run first pays off inner openers from the most recent one, skipping those
            // blocked by the rule of three. Emptied openers are removed.
            for (k in inner.indices.reversed()) {
                val o = inner[k]
                if ((o[2] == 1 || opens) && three(o[1], len)) continue
                val used = minOf(o[0], rest)
                o[0] -= used; rest -= used
                if (o[0] == 0) inner.removeAt(k)
                if (rest == 0) break
            }
            if (rest == 0) continue
            // A leftover blocked from closing the outer run is kept as an opener if it can open.
            if ((opens || lBoth) && three(n, len)) { if (opens) inner.add(intArrayOf(rest, len, 1)); continue }
            val common = minOf(n, rest)
            // Extra opening characters come back as plain text. For "***a*", "**" is returned, and
            // a later call reads "*a*".
            if (n > common) return NodesToken(type = "text", raw = src.substring(0, n - common), text = src.substring(0, n - common))
            // An odd remainder takes one delimiter per side (em), an even one two (strong).
            // "***a***" gives em with inner text "**a**".
            val outer = if (common % 2 == 1) 1 else 2
            // The end lies past the part of the run used by inner openers plus the characters
            // paired with the opener.
            val end = pos + (len - rest) + common
            val text = src.substring(outer, end - outer)
            return NodesToken(type = if (outer == 1) "em" else "strong", raw = src.substring(0, end), text = text,
                tokens = lexer.inlineTokens(text, UTSArray()))
        }
        return none()
    }

    override fun codespan(src: String): NodesToken {
        val m = rules.inline.code.exec(src) ?: return none()
        var text = group(m, 2).replace('\n', ' ')
        // Newlines become spaces. One space is stripped from each end when both ends have one and
        // the content is not all spaces, so "` a `" gives "a".
        if (text.length > 2 && text.startsWith(" ") && text.endsWith(" ") && text.isNotBlank()) text = text.substring(1, text.length - 1)
        return NodesToken(type = "codespan", raw = group(m, 0), text = text)
    }

    override fun br(src: String): NodesToken {
        val m = rules.inline.br.exec(src) ?: return none()
        return NodesToken(type = "br", raw = group(m, 0))
    }

    override fun del(src: String): NodesToken {
        val m = rules.inline.del.exec(src) ?: return none()
        return NodesToken(type = "del", raw = group(m, 0), text = group(m, 2), tokens = lexer.inlineTokens(group(m, 2), UTSArray()))
    }

    private fun linkOf(raw: String, text: String, href: String) =
        NodesToken(type = "link", raw = raw, text = text, href = href, tokens = UTSArray<NodesToken>().also { it.add(NodesToken(type = "text", raw = text, text = text)) })

    override fun autolink(src: String): NodesToken {
        val m = rules.inline.autolink.exec(src) ?: return none()
        val text = group(m, 1)
        // Text with '@' but no ':' becomes a mailto link.
        return linkOf(group(m, 0), text, if (!text.contains(':') && text.contains('@')) "mailto:$text" else text)
    }

    override fun url(src: String): NodesToken {
        val m = rules.inline.url.exec(src) ?: return none()
        var u = group(m, 0)
        // Repeats until nothing changes: strips _backpedal matches, one ')' that leaves more
        // closing than opening parens, and a trailing entity like "&amp;".
        while (true) {
            val prev = u
            u = u.replace(rules.inline._backpedal, "")
            if (u.endsWith(")") && u.count { it == '(' } < u.count { it == ')' }) u = u.dropLast(1)
            u = u.replace(Regex("&[A-Za-z0-9]+;$"), "")
            if (u == prev) break
        }
        val email = !u.contains("://") && !u.startsWith("www.")
        if (email && !Regex("@[\\w-]+(\\.[\\w-]+)*\\.[\\w-]*[A-Za-z0-9]$").containsMatchIn(u)) return none()
        if (!email && Regex("^(?:(?:https?|ftp)://|www\\.)$").matches(u)) return none()
        return linkOf(u, u, when { email -> "mailto:$u"; u.startsWith("www.") -> "http://$u"; else -> u })
    }

    override fun inlineText(src: String): NodesToken {
        val m = rules.inline.text.exec(src) ?: return none()
        // escaped mirrors inRawBlock as set by tag().
        return NodesToken(type = "text", raw = group(m, 0), text = group(m, 0), escaped = lexer.state.inRawBlock)
    }
}
