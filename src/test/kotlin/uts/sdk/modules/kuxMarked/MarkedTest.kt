/*
 * Exercises the markdown module through useMarked(). Its lexer builds a token tree whose raw
 * strings rejoin to the source, its parser turns tokens straight into HTML, and its parse and
 * parseInline give promises that html() waits on. Tests cover the options gfm, breaks, pedantic,
 * async and silent, as well as hooks, custom extensions and walkTokens. They also drive the static
 * Lexer and Parser entry points, with CommonMark-style cases for lists, emphasis, tables,
 * reference links and code spans.
 */
package uts.sdk.modules.kuxMarked

import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSJSONObject
import io.dcloud.uts.UTSPromise
import io.dcloud.uts._uA
import io.dcloud.uts._uO
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

class MarkedTest {
    /** Waits for what parse/parseInline give back (always a promise). */
    @Suppress("UNCHECKED_CAST")
    private fun html(result: Any?): Any? {
        // Both the fulfil and the reject callback store the value, so a rejected parse comes back
        // as its error object, which tests check with is UTSError; a latch that does not open
        // within 10 seconds fails the test.
        val latch = CountDownLatch(1)
        var value: Any? = null
        (result as UTSPromise<Any?>).then({ value = it; latch.countDown() }, { value = it; latch.countDown() })
        assertTrue(latch.await(10, TimeUnit.SECONDS))
        return value
    }

    private fun parse(src: String, opt: MarkedOptions? = null) = html(useMarked().parse(src, opt))
    private fun types(tokens: UTSArray<NodesToken>) = tokens.joinToString(",") { it.type!! }

    @Test fun lexerGivesTheTokenTree() {
        // Each block is followed by a blank line, which lexes to a space token, so block tokens
        // sit at even indexes: 2 setext heading, 4 list, 6 fenced code, 8 indented code, 12 table,
        // 18 def, 20 paragraph.
        val src = "# Head\n\nSub\n---\n\n- [x] done\n- [ ] todo\n  1. inner\n\n```kotlin\nval a = 1\n```\n\n    indented\n\n" +
            "> quote\n\n| L | C | R |\n|:--|:-:|--:|\n| *e* | `c` | x |\n\n***\n\n<div>\nhi\n</div>\n\n[r]: http://r.example \"T\"\n\n" +
            "**s** ~~d~~ [l](http://l.example) ![i](p.png) [r] <http://a.example> www.w.example \\* a  \nb"
        val list = useMarked().lexer(src, null)
        val tokens = list.tokens
        assertEquals("heading,space,heading,space,list,space,code,space,code,space,blockquote,space,table,space,hr,space,html,space,def,space,paragraph", types(tokens))
        // Joining the top-level raw strings must give back the input exactly, so no character may
        // be lost or doubled between tokens.
        assertEquals(src, tokens.joinToString("") { it.raw!! })
        // Sub underlined with --- is a setext heading of level 2.
        assertEquals(2, tokens[2].depth)
        val items = tokens[4].items!!
        assertEquals(listOf(true, true), items.map { it.task })
        assertEquals(listOf(true, false), items.map { it.checked })
        // The first item is followed directly by the next item, with no blank line inside the
        // list, so it stays tight.
        assertEquals(false, items[0].loose)
        // The indented 1. inner is the second child of the second item, an ordered sublist after
        // the item's text.
        assertEquals("list", items[1].tokens!![1].type)
        assertEquals(true, items[1].tokens!![1].ordered)
        assertEquals("kotlin" to "val a = 1", tokens[6].lang to tokens[6].text)
        // Four spaces of indent make an indented code block whose text drops the indent.
        assertEquals("indented", tokens[8].text)
        val table = tokens[12]
        // Colons on the delimiter row set the alignment: :-- left, :-: center, --: right.
        assertEquals(listOf("left", "center", "right"), table.align!!.toList())
        assertEquals(listOf("L", "C", "R"), table.header!!.map { it.text })
        // Cells keep their own inline tokens: *e* lexes to em, `c` to codespan.
        assertEquals("em", table.rows!![0][0].tokens[0].type)
        assertEquals("codespan", table.rows!![0][1].tokens[0].type)
        // Besides the def token at index 18, the definition is kept in the links map under its
        // label r.
        assertEquals("http://r.example", (list.links["r"] as InlineLink).href)
        val inline = tokens[20].tokens!!
        assertEquals("strong,text,del,text,link,text,image,text,link,text,link,text,link,text,escape,text,br,text", types(inline))
        // Index 12 is the bare www link, the gfm autolink, whose href gains an http scheme.
        assertEquals("http://www.w.example", inline[12].href)
        // lexInline skips block rules and gives inline tokens straight from the source.
        assertEquals("codespan,text,em", types(Lexer.lexInline("`a` and *b*", _getDefaults())))
    }

    @Test fun parseRendersHtmlWithOptionsHooksAndExtensions() {
        assertEquals("<h1>Hi</h1>\n<p>a <em>b</em> <a href=\"http://x.example\">x</a></p>\n", parse("# Hi\n\na *b* [x](http://x.example)"))
        assertEquals("a <strong>b</strong>", html(useMarked().parseInline("a **b**", null)))
        val marked = useMarked()
        // parser takes a token array and returns the HTML string itself, not a promise, so no
        // html() wait is needed.
        assertEquals("<ul>\n<li>a</li>\n</ul>\n", marked.parser(marked.lexer("- a", null).tokens, null))
        // gfm off: no strikethrough, bare links or tables
        assertEquals("<p>~~d~~ www.a.example</p>\n<p>| a |\n|---|</p>\n", parse("~~d~~ www.a.example\n\n| a |\n|---|", MarkedOptions(gfm = false)))
        // one call's options don't stay for the next; async = false meets async set by setOptions: an error
        assertEquals("<p>a<br>b</p>\n", html(marked.parse("a\nb", MarkedOptions(breaks = true))))
        assertEquals("<p>a\nb</p>\n", html(marked.parse("a\nb", null)))
        // setOptions hands back an object with parse, so the call chains.
        assertTrue(html(useMarked().setOptions(MarkedOptions(async = true)).parse("a", MarkedOptions(async = false))) is io.dcloud.uts.UTSError)
        // pedantic accepts a heading with no space after #.
        assertEquals("<h1>T</h1>\n", parse("#T", MarkedOptions(pedantic = true)))
        // With async set through setOptions and left unset on the call, parse still fulfils with
        // the HTML.
        assertEquals("<p>a</p>\n", html(useMarked().setOptions(MarkedOptions(async = true)).parse("a", null)))
        val hooks = object : Hooks() {
            override fun preprocess(markdown: String) = markdown.uppercase()
            override fun postprocess(html: String) = "<main>$html</main>"
        }
        // preprocess runs on the markdown before lexing, giving AB, and postprocess wraps the
        // final HTML, including its trailing newline.
        assertEquals("<main><p>AB</p>\n</main>", parse("ab", MarkedOptions(hooks = hooks)))
        val mention = fun(_: TokenizerThis, src: String, _: Any): NodesToken {
            // When src does not start with @word, an empty NodesToken with no type is returned;
            // the plain "hi " and "!" around the mention show that other rules then take over.
            val m = Regex("^@(\\w+)").find(src) ?: return NodesToken()
            return NodesToken(type = "mention", raw = m.value, text = m.groupValues[1])
        }
        // renderers maps the token type mention to its HTML, and inline = _uA(mention) registers
        // the tokenizer for inline text, unlike bad below, which registers it for blocks.
        val ext = CustomExtension(renderers = _uO("mention" to fun(_: RendererThis, t: NodesToken): Any = "<b>" + t.text + "</b>"),
            childTokens = UTSJSONObject(), inline = _uA(mention))
        assertEquals("<p>hi <b>bob</b>!</p>\n", parse("hi @bob!", MarkedOptions(extensions = ext)))
        // a token without renderer is an error; silent turns it into the error HTML
        val bad = CustomExtension(renderers = UTSJSONObject(), childTokens = UTSJSONObject(), block = _uA(mention))
        val error = parse("@x", MarkedOptions(extensions = bad, silent = true)) as String
        // The error message in the HTML is escaped, so the quotes around mention appear as &quot;.
        assertTrue(error, error.startsWith("<p>An error occurred:</p><pre>Token with &quot;mention&quot; type was not found."))
        // Without silent the promise rejects, and html() hands back the UTSError itself.
        assertTrue(parse("@x", MarkedOptions(extensions = bad)) is io.dcloud.uts.UTSError)
        val plain = Parser(_getDefaults()).parseInline(Lexer.lexInline("**a** _b_ `c` [d](e)", _getDefaults()), TextRenderer())
        // TextRenderer drops all markup, leaving only the text of strong, em, codespan and link,
        // joined by the original spaces.
        assertEquals("a b c d", plain)
    }

    @Test fun longInputsLex() {
        val long = "a ".repeat(10000)
        // 10000 repeats give a 20000-character source that never closes its construct: a very long
        // URL, an unmatched [ and an unmatched ~~. Each must still lex, with raw strings rejoining
        // to the input.
        for (src in listOf("[l](http://x.example/${long.replace(" ", "")})", "[$long", "~~$long"))
            assertEquals(src, useMarked().lexer(src, null).joinToString("") { it.raw!! })
    }

    @Test fun pedanticWalkTokensProcessAllTokensAndSilentErrors() {
        // pedantic has no fences, so a fence line stays paragraph text
        assertEquals("<p>a\n```\nb</p>\n", parse("a\n```\nb", MarkedOptions(pedantic = true)))
        // This space rule throws, and the error is expected even for input "a", which holds no
        // blank line, so the space rule is tried on that input too.
        val bad = object : Tokenizer() { override fun space(src: String): NodesToken = throw IllegalStateException("bad") }
        for (async in listOf(false, true)) {
            // walkTokens reaches every token, nested ones too, before the parse
            val seen = ArrayList<String>()
            // Setting codespan text to C before rendering shows up in the output as
            // <td><code>C</code></td>.
            val walk = { t: NodesToken -> if (t.type == "codespan") t.text = "C"; seen.add(t.type!!) }
            val out = parse("- *a*\n\n|h|\n|-|\n|`c`|", MarkedOptions(async = async, walkTokens = walk)) as String
            assertTrue(out, out.contains("<td><code>C</code></td>"))
            // Parents come before their children: the list item's text, then em and its text, then
            // the table, its header cell text h and the row's codespan.
            assertEquals("list,list_item,text,em,text,space,table,text,codespan", seen.joinToString(","))
            assertEquals("<p>An error occurred:</p><pre>bad\nPlease report this to https://repo.example/issues.</pre>", parse("a", MarkedOptions(async = async, silent = true, tokenizer = bad)))
        }
        // processAllTokens may give back a new array
        val hooks = object : Hooks() { override fun processAllTokens(tokens: Any): Any = _uA((tokens as TokensList)[0]) }
        // Keeping only the first token drops both the space token and the b paragraph.
        assertEquals("<p>a</p>\n", parse("a\n\nb", MarkedOptions(hooks = hooks)))
    }

    private fun lexParse(src: String) = Parser.parse(Lexer.lex(src, _getDefaults()), _getDefaults())

    @Test fun listNestingAndLooseness() {
        // The nested list is rendered inside the li right after a, with no newline before it.
        assertEquals("<ul>\n<li>a<ul>\n<li>b</li>\n</ul>\n</li>\n<li>c</li>\n</ul>\n", lexParse("- a\n  - b\n- c\n"))
        // a blank line between items makes every item loose
        assertEquals("<ol start=\"3\">\n<li><p>a</p>\n</li>\n<li><p>b</p>\n</li>\n</ol>\n", lexParse("3. a\n\n4. b\n"))
        // blank lines between two children of an item
        val t = Lexer.lex("- a\n\n  b\n- c\n", _getDefaults())
        // b is indented two spaces, so it is a second paragraph of item a; the blank line inside
        // makes both a and c loose.
        assertEquals(listOf(true, true), t[0].items!!.map { it.loose })
        // a blank line after the last item is not part of the list; another marker starts a new list
        val two = Lexer.lex("- a\n\n* b\n", _getDefaults())
        assertEquals("list,space,list", types(two))
        // - and * are different bullets, so b opens a second list; the blank line becomes a space
        // token between them and leaves the first list tight.
        assertEquals(false, two[0].loose)
        // a lazy line continues the item's paragraph; an unindented paragraph after a blank ends the list
        assertEquals("<ul>\n<li>a\nb</li>\n</ul>\n<p>c</p>\n", lexParse("- a\nb\n\nc"))
        // an item that starts with a blank line is tight
        assertEquals("<ul>\n<li>foo</li>\n</ul>\n", lexParse("-\n  foo"))
    }

    @Test fun emphasisDelimiters() {
        // ***a*** nests strong inside em; in **a* *a** the single-star pairs match first, leaving
        // a literal * at each end.
        assertEquals("<p><em><strong>a</strong></em> <strong>a*b</strong> *<em>a</em> <em>a</em>*</p>\n", lexParse("***a*** **a*b** **a* *a**"))
        // Underscores inside a word do not delimit, so snake_case_word stays and _x_y_ gives em
        // around x_y; a * with spaces on both sides stays literal.
        assertEquals("<p>snake_case_word <em>x_y</em> * a * <em>a <strong>b</strong> c</em></p>\n", lexParse("snake_case_word _x_y_ * a * *a **b** c*"))
        // A closing __ followed by a letter cannot close, but **foo**bar can; the code span binds
        // before emphasis, so *`*` leaves the first * literal.
        assertEquals("<p>__foo__bar <strong>foo</strong>bar *<code>*</code></p>\n", lexParse("__foo__bar **foo**bar *`*`"))
    }

    @Test fun tableAlignmentAndEscapedPipes() {
        val t = Lexer.lex("a | b\n--: | :-\n`x \\| y` | 1 | extra\nonly\n\nafter", _getDefaults())
        // A header without outer pipes still makes a table, and the blank line ends it, so after
        // becomes a paragraph.
        assertEquals("table,space,paragraph", types(t))
        assertEquals(listOf("right", "left"), t[0].align!!.toList())
        // The third cell, extra, is dropped and the short row only is padded with an empty cell,
        // so every row has the header's two cells.
        assertEquals(listOf(listOf("`x | y`", "1"), listOf("only", "")), t[0].rows!!.map { r -> r.map { it.text } })
        // The \| escape is removed before cells are split, so the cell text keeps the backticks
        // and its codespan holds x | y.
        assertEquals("x | y", t[0].rows!![0][0].tokens[0].text)
        // cell counts that differ make it no table
        assertEquals("paragraph", types(Lexer.lex("| a | b |\n|---|\n", _getDefaults())))
    }

    @Test fun referenceLinks() {
        // Labels match case-insensitively with runs of spaces collapsed, and the first definition
        // wins, so /other is never used; link text keeps its own spacing, and [none] has no
        // definition, so it stays text.
        assertEquals("<p><a href=\"/u\" title=\"t\">x</a> <a href=\"/u\" title=\"t\">Foo  Bar</a> [none] <a href=\"/u\" title=\"t\">foo bar</a></p>\n",
            lexParse("[x][FOO bar] [Foo  Bar][] [none] [foo bar]\n\n[foo   bar]: /u 't'\n[foo bar]: /other"))
    }

    @Test fun codeSpansWithBackticks() {
        // The first span strips one space from each side, and an unclosed ``open stays literal;
        // the replace swaps the line break for two spaces before lexing, so the last span checks
        // that inner runs of spaces are kept.
        assertEquals("<p><code>a`b</code> <code>``</code> ``open <code>x  y</code></p>\n", lexParse("`` a`b `` ` `` ` ``open `x\n y`".replace("x\n y", "x  y")))
        // HTML inside a code span is escaped, not passed through.
        assertEquals("<p><code>&lt;b&gt;</code></p>\n", lexParse("`<b>`"))
    }
}
