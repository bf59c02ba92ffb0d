/*
 * Holds the regular expressions behind the tokenizer: block and inline sets for the normal, gfm,
 * breaks and pedantic modes. Several are built from templates with edit, so shared pieces such as
 * the bullet, tag names, attributes and link labels appear once. The variants reuse the normal
 * patterns and swap only what differs. rulesFor picks a variant from the options and flattens it
 * into Rules, turning each disabled rule into a pattern that cannot match, so every field of the
 * result is a UTSRegExp.
 */
package uts.sdk.modules.kuxMarked

import io.dcloud.uts.UTSObject
import io.dcloud.uts.UTSRegExp

/**
 * The rule set a tokenizer works with: one block and one inline table, picked from the
 * normal/gfm/pedantic/breaks variants by the options.
 */
open class Rules(
    open var block: RulesBlock,
    open var inline: RulesInline
) : UTSObject()

/** Stands where a mode turns a syntax off; it never matches. */
val noopTest = NoopTest(exec = {})

/**
 * An empty negative lookahead fails at every position, so exec on it finds nothing.
 */
private val never = UTSRegExp("(?!)")

/**
 * Builds a pattern from a template: replace(name, value) puts value's source (a String or a
 * UTSRegExp, without a leading `^`) in place of every name in the template.
 */
fun edit(regex: Any, opt: String = ""): EditObject {
    // The working source; each replace call rewrites it, and getRegex compiles whatever it holds
    // at that moment.
    var source = if (regex is UTSRegExp) regex.source else regex as String
    lateinit var obj: EditObject
    obj = EditObject(
        replace = fun(name: Any, rawvalue: Any): EditObject {
            // Strips every "^" that is not directly after "[", so anchors in the inserted piece
            // vanish while negated classes such as "[^x]" stay.
            val value = (if (rawvalue is UTSRegExp) rawvalue.source else rawvalue as String).replace(Regex("(^|[^\\[])\\^"), "$1")
            // Replaces every occurrence of the name. A string name is matched literally, and the
            // value goes in through escapeReplacement, so "$" in it is not read as a group
            // reference.
            source = source.replace(if (name is UTSRegExp) Regex(name.source) else Regex(Regex.escape(name as String)), Regex.escapeReplacement(value))
            return obj
        },
        getRegex = fun(): UTSRegExp { return UTSRegExp(source, opt) }
    )
    // replace returns the same object, so calls chain, as in edit(x).replace(a, b).getRegex().
    return obj
}

/**
 * Anything that is not a UTSRegExp, such as noopTest, becomes the never-matching pattern.
 */
private fun rx(rule: Any): UTSRegExp = rule as? UTSRegExp ?: never

// ---- block rules ----
private val hr = UTSRegExp("""^ {0,3}((?:-[ \t]*){3,}|(?:_[ \t]*){3,}|(?:\*[ \t]*){3,})(?:\n|$)""")
/**
 * The lookahead requires a space, tab, newline or end after the hashes, so "#x" is not a heading
 * here.
 */
private val heading = UTSRegExp("""^ {0,3}(#{1,6})(?=[ \t\n]|$)([^\n]*)(?:\n|$)""")
/**
 * Group 2 is the opening fence, group 3 its character; the closing line must repeat that fence at
 * least as long. An unclosed fence runs to the end of the input.
 */
private val fences = UTSRegExp("""^( {0,3})((`|~)\3{2,})([^\n]*)(?:\n|$)((?:[^\n]*(?:\n|$))*?)(?: {0,3}\2\3*[ \t]*(?:\n|$)|$)""")
private val bullet = """([*+-]|\d{1,9}[.)])"""
/**
 * Matches only the first line of an item: up to three spaces of indent, then a bullet such as "-"
 * or "12.", then a blank or the rest of the line.
 */
private val list = edit("""^( {0,3})bull([ \t][^\n]*|)(?:\n|$)""").replace("bull", bullet).getRegex()
private val blockTags = "address|article|aside|base|basefont|blockquote|body|caption|center|col|colgroup|dd|details|dialog|dir|div|dl|dt|fieldset|figcaption|figure|footer|form|frame|frameset|h[1-6]|head|header|hr|html|iframe|legend|li|link|main|menu|menuitem|nav|noframes|ol|optgroup|option|p|param|search|section|summary|table|tbody|td|tfoot|th|thead|title|tr|track|ul"
private val attribute = """\s+[a-zA-Z_:][\w.:-]*(?:\s*=\s*(?:[^\s"'=<>`]+|'[^']*'|"[^"]*"))?"""
/** HTML blocks that may interrupt a paragraph (CommonMark kinds 1 to 6). */
val htmlInterrupt = edit("""^ {0,3}(?:<(?:script|pre|style|textarea)(?:[\s>]|$)|<!--|<\?|<![A-Za-z]|<!\[CDATA\[|</?(?:tags)(?:[\s/>]|$))""", "i")
    .replace("tags", blockTags).getRegex()
/**
 * Also takes a lone complete open or close tag on its own line, which cannot interrupt a
 * paragraph.
 */
private val html = edit("""^(?:interrupt| {0,3}(?:<[A-Za-z][A-Za-z0-9-]*(?:attr)*\s*/?>|</[A-Za-z][A-Za-z0-9-]*\s*>)[ \t]*(?:\n|$))""", "i")
    .replace("interrupt", htmlInterrupt).replace("attr", attribute).getRegex()
/**
 * The label must not be blank and may hold at most 999 characters. The destination is either in
 * angle brackets or free of spaces, and the optional title uses double quotes, single quotes or
 * parentheses.
 */
private val def = UTSRegExp("""^ {0,3}\[((?!\s*\])(?:\\[\s\S]|[^\[\]\\]){1,999})\]:[ \t]*(?:\n[ \t]*)?(<[^<>\n]*>|[^\s<][^\s]*)(?:(?:[ \t]+(?:\n[ \t]*)?|[ \t]*\n[ \t]*)("(?:\\[\s\S]|[^"\\])*"|'(?:\\[\s\S]|[^'\\])*'|\((?:\\[\s\S]|[^()\\])*\)))?[ \t]*(?:\n|$)""")
private val blockquote = UTSRegExp("""^ {0,3}> ?""")
/**
 * Lines indented by four spaces or by a tab. Blank lines between them are kept, but the block ends
 * before trailing blank lines.
 */
private val code = UTSRegExp("""^(?: {4}| {0,3}\t)[^\n]*\S[^\n]*(?:\n(?:[ \t]*\n)*(?: {4}| {0,3}\t)[^\n]*\S[^\n]*)*(?:\n|$)""")
private val lheading = UTSRegExp("""^ {0,3}(=+|-+)[ \t]*(?:\n|$)""")
/**
 * Consumes a run of blank or whitespace-only lines as one match.
 */
private val newline = UTSRegExp("""^(?:[ \t]*(?:\n|$))+""")
private val line = UTSRegExp("""^([^\n]*)(?:\n|$)""")
/**
 * Matches only the delimiter row, for example "|:--|--:|", with optional outer pipes; the
 * tokenizer needs the lines around it.
 */
private val table = UTSRegExp("""^ {0,3}\|?[ \t]*:?-+:?[ \t]*(?:\|[ \t]*:?-+:?[ \t]*)*\|?[ \t]*(?:\n|$)""")
private val text = UTSRegExp("""^[^\n]+(?:\n|$)""")

val blockNormal = BlockNormal(blockquote = blockquote, code = code, def = def, fences = fences, heading = heading, hr = hr, html = html,
    lheading = lheading, list = list, newline = newline, paragraph = line, table = noopTest, text = text)
val blockGfm = BlockGfm(blockquote = blockquote, code = code, def = def, fences = fences, heading = heading, hr = hr, html = html,
    list = list, newline = newline, paragraph = line, text = text, lheading = lheading, table = table)
/**
 * Pedantic turns fences off and drops the space rule after the hashes, so "#x" is a heading.
 */
val blockPedantic = BlockPedantic(blockquote = blockquote, code = code, def = def, fences = noopTest,
    heading = UTSRegExp("""^ {0,3}(#{1,6})([^\n]*)(?:\n|$)"""), hr = hr, html = html, lheading = lheading, list = list,
    newline = newline, paragraph = line, table = noopTest, text = text)
val blockRules = Block(normal = blockNormal, gfm = blockGfm, pedantic = blockPedantic)

// ---- inline rules ----
private val punctuation = UTSRegExp("""^[\p{P}\p{S}]""", "u")
/**
 * A link label that allows one level of nested brackets and backslash escapes, as in "[a [b] c]".
 */
private val label = """[^\[\]\\]*(?:(?:\[[^\[\]\\]*(?:\\[\s\S][^\[\]\\]*)*\]|\\[\s\S])[^\[\]\\]*)*"""
/**
 * Full reference form "[text][label]"; the second label may not be blank and holds at most 999
 * characters.
 */
private val reflink = edit("""^!?\[(label)\]\[(?!\s*\])((?:\\[\s\S]|[^\[\]\\]){0,999})\]""").replace("label", label).getRegex()
/**
 * Collapsed "[label][]" or shortcut "[label]" form.
 */
private val nolink = edit("""^!?\[(?!\s*\])(label)\](?:\[\])?""").replace("label", label).getRegex()
private val inlineNormal = InlineNormal(
    _backpedal = noopTest,
    anyPunctuation = UTSRegExp("""\\[!-/:-@\[-`{-~]""", "g"),
    autolink = UTSRegExp("""^<([a-zA-Z][a-zA-Z0-9+.-]{1,31}:[^\s\x00-\x1f<>]*|[a-zA-Z0-9.!#$%&'*+/=?^_`{|}~-]+@[a-zA-Z0-9](?:[a-zA-Z0-9-]{0,61}[a-zA-Z0-9])?(?:\.[a-zA-Z0-9](?:[a-zA-Z0-9-]{0,61}[a-zA-Z0-9])?)*)>"""),
    blockSkip = UTSRegExp("""\[[^\[\]\\]*(?:\\[\s\S][^\[\]\\]*)*\]\([^\\()]*(?:(?:\\[\s\S]|\([^\\()]*(?:\\[\s\S][^\\()]*)*\))[^\\()]*)*\)|(`+)[\s\S]*?[^`]\1(?!`)|<[^<>\n]*>""", "g"),
    br = UTSRegExp("""^( {2,}|\\)\n(?!\s*$)"""),
    code = UTSRegExp("""^(`+)([^`]|[^`][\s\S]*?[^`])\1(?!`)"""),
    del = noopTest,
    emStrongLDelim = UTSRegExp("""^(?:\*+|_+)"""),
    emStrongRDelimAst = UTSRegExp("""\*+""", "g"),
    emStrongRDelimUnd = UTSRegExp("""_+""", "g"),
    escape = UTSRegExp("""^\\([!"#$%&'()*+,\-./:;<=>?@\[\]\\^_`{|}~])"""),
    link = UTSRegExp("""^!?\["""),
    nolink = nolink,
    punctuation = punctuation,
    reflink = reflink,
    reflinkSearch = edit("""reflink|nolink(?!\()""", "g").replace("reflink", reflink).replace("nolink", nolink).getRegex(),
    tag = edit("""^(?:<[a-zA-Z][\w-]*(?:attr)*\s*/?>|</[a-zA-Z][\w-]*\s*>|<!--[\s\S]*?-->|<\?[\s\S]*?\?>|<![a-zA-Z]+[\s\S]*?>|<!\[CDATA\[[\s\S]*?\]\]>)""")
        .replace("attr", attribute).getRegex(),
    text = UTSRegExp("""^(?:`+|\*+|_+|~+|[\s\S]+?(?=[\\<!\[`*_~]| {2,}\n|$))"""),
    url = noopTest
)
private val gfmText = edit("""^(?:`+|\*+|_+|~+|[\s\S]+?(?=[\\<!\[`*_~]| {2,}\n|https?://|ftp://|www\.|[A-Za-z0-9._+-]+@|$))""")
/**
 * Bare URLs take everything up to whitespace or "<". Emails need at least one dot in the domain.
 */
private val gfmUrl = UTSRegExp("""^(?:(?:https?|ftp)://|www\.)[^\s<]+|^[A-Za-z0-9._+-]+@[A-Za-z0-9_-]+(?:\.[A-Za-z0-9_-]+)+""")
/**
 * Trailing punctuation that the url tokenizer can trim from the end of a bare URL.
 */
private val backpedal = UTSRegExp("""[?!.,:*_~]+$""")
/**
 * One or two tildes, closed by the same count; the content must not start with whitespace or a
 * tilde, nor end with whitespace.
 */
private val gfmDel = UTSRegExp("""^(~~?)(?=[^\s~])([^\\]*?(?:\\[\s\S][^\\]*?)*?(?:\\[\s\S]|[^\s~\\]))\1(?=[^~]|$)""")

private fun inlineGfm(br: UTSRegExp, text: UTSRegExp) = InlineGfm(
    _backpedal = backpedal, anyPunctuation = inlineNormal.anyPunctuation, autolink = inlineNormal.autolink, blockSkip = inlineNormal.blockSkip,
    br = br, code = inlineNormal.code, del = gfmDel, emStrongLDelim = inlineNormal.emStrongLDelim,
    emStrongRDelimAst = inlineNormal.emStrongRDelimAst, emStrongRDelimUnd = inlineNormal.emStrongRDelimUnd, escape = inlineNormal.escape,
    link = inlineNormal.link, nolink = inlineNormal.nolink, punctuation = punctuation, reflink = reflink,
    reflinkSearch = inlineNormal.reflinkSearch, tag = inlineNormal.tag, text = text, url = gfmUrl
)

/**
 * Plain gfm keeps the normal hard-break rule of two spaces or a backslash.
 */
private val gfm = inlineGfm(inlineNormal.br, gfmText.getRegex())
/**
 * Breaks mode makes any newline inside a paragraph a hard break: br accepts zero or more spaces,
 * and the text rule's " {2,}\n" stop becomes " *\n", so "a\nb" gives text, br, text.
 */
private val breaks = inlineGfm(UTSRegExp("""^(?:\\| *)\n(?!\s*$)"""), edit(gfmText.getRegex()).replace("{2,}", "*").getRegex())
val inlineRules = Inline(
    normal = inlineNormal,
    gfm = gfm,
    breaks = InlineBreaks(
        _backpedal = breaks._backpedal, anyPunctuation = breaks.anyPunctuation, autolink = breaks.autolink, blockSkip = breaks.blockSkip,
        br = breaks.br, code = breaks.code, del = breaks.del, emStrongLDelim = breaks.emStrongLDelim,
        emStrongRDelimAst = breaks.emStrongRDelimAst, emStrongRDelimUnd = breaks.emStrongRDelimUnd, escape = breaks.escape,
        link = breaks.link, nolink = breaks.nolink, punctuation = breaks.punctuation, reflink = breaks.reflink,
        reflinkSearch = breaks.reflinkSearch, tag = breaks.tag, text = breaks.text, url = breaks.url
    ),
    pedantic = InlinePedantic(
        _backpedal = noopTest, anyPunctuation = inlineNormal.anyPunctuation, autolink = inlineNormal.autolink, blockSkip = inlineNormal.blockSkip,
        br = inlineNormal.br, code = inlineNormal.code, del = noopTest, emStrongLDelim = inlineNormal.emStrongLDelim,
        emStrongRDelimAst = inlineNormal.emStrongRDelimAst, emStrongRDelimUnd = inlineNormal.emStrongRDelimUnd, escape = inlineNormal.escape,
        link = inlineNormal.link, nolink = inlineNormal.nolink, punctuation = punctuation, reflink = reflink,
        reflinkSearch = inlineNormal.reflinkSearch, tag = inlineNormal.tag, text = inlineNormal.text, url = noopTest
    )
)

/** The active rules for the options: pedantic first, then gfm (with breaks), else normal. */
fun rulesFor(options: MarkedOptions): Rules {
    // The order of this array must match the order of RulesBlock's constructor parameters, since
    // values are passed by position below.
    val block: Array<Any> = when {
        // Pedantic wins over gfm when both options are set.
        options.pedantic == true -> blockRules.pedantic.let { arrayOf(it.blockquote, it.code, it.def, it.fences, it.heading, it.hr, it.html, it.lheading, it.list, it.newline, it.paragraph, it.table, it.text) }
        options.gfm == true -> blockRules.gfm.let { arrayOf(it.blockquote, it.code, it.def, it.fences, it.heading, it.hr, it.html, it.lheading, it.list, it.newline, it.paragraph, it.table, it.text) }
        else -> blockRules.normal.let { arrayOf(it.blockquote, it.code, it.def, it.fences, it.heading, it.hr, it.html, it.lheading, it.list, it.newline, it.paragraph, it.table, it.text) }
    }
    // Same positional rule for the 19 inline fields and RulesInline. breaks only has an effect
    // together with gfm.
    val inline: Array<Any> = when {
        options.pedantic == true -> inlineRules.pedantic.let { arrayOf(it._backpedal, it.anyPunctuation, it.autolink, it.blockSkip, it.br, it.code, it.del, it.emStrongLDelim, it.emStrongRDelimAst, it.emStrongRDelimUnd, it.escape, it.link, it.nolink, it.punctuation, it.reflink, it.reflinkSearch, it.tag, it.text, it.url) }
        options.gfm == true && options.breaks == true -> inlineRules.breaks.let { arrayOf(it._backpedal, it.anyPunctuation, it.autolink, it.blockSkip, it.br, it.code, it.del, it.emStrongLDelim, it.emStrongRDelimAst, it.emStrongRDelimUnd, it.escape, it.link, it.nolink, it.punctuation, it.reflink, it.reflinkSearch, it.tag, it.text, it.url) }
        options.gfm == true -> inlineRules.gfm.let { arrayOf(it._backpedal, it.anyPunctuation, it.autolink, it.blockSkip, it.br, it.code, it.del, it.emStrongLDelim, it.emStrongRDelimAst, it.emStrongRDelimUnd, it.escape, it.link, it.nolink, it.punctuation, it.reflink, it.reflinkSearch, it.tag, it.text, it.url) }
        else -> inlineRules.normal.let { arrayOf(it._backpedal, it.anyPunctuation, it.autolink, it.blockSkip, it.br, it.code, it.del, it.emStrongLDelim, it.emStrongRDelimAst, it.emStrongRDelimUnd, it.escape, it.link, it.nolink, it.punctuation, it.reflink, it.reflinkSearch, it.tag, it.text, it.url) }
    }
    // Turns each noopTest into the never-matching pattern, so every rule can be run with exec.
    val b = block.map(::rx)
    val i = inline.map(::rx)
    return Rules(
        RulesBlock(b[0], b[1], b[2], b[3], b[4], b[5], b[6], b[7], b[8], b[9], b[10], b[11], b[12]),
        RulesInline(i[0], i[1], i[2], i[3], i[4], i[5], i[6], i[7], i[8], i[9], i[10], i[11], i[12], i[13], i[14], i[15], i[16], i[17], i[18])
    )
}
