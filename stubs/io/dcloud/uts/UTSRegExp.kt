// Stands in for the UTS runtime's RegExp (JS regular expressions) and the String methods that take one.
// JS pattern syntax is translated to java.util.regex; flags g/i/m/s/u/y behave as in JS.
package io.dcloud.uts

import kotlin.text.substring

private const val WS = "\\t\\n\\x0B\\f\\r \\u00a0\\u1680\\u2000-\\u200a\\u2028\\u2029\\u202f\\u205f\\u3000\\ufeff"
private const val WORD = "[A-Za-z0-9_]"

/** JS pattern -> java.util.regex pattern. */
private fun translate(src: String, multiline: Boolean): String {
    val sb = StringBuilder()
    var i = 0
    var inClass = false
    while (i < src.length) {
        val c = src[i]
        if (c == '\\' && i + 1 < src.length) {
            val n = src[i + 1]
            i += 2
            when {
                n == 's' -> sb.append(if (inClass) WS else "[$WS]")
                n == 'S' -> sb.append("[^$WS]")
                n == 'v' -> sb.append("\\x0B")
                n == 'b' -> sb.append(if (inClass) "\\x08" else "(?:(?<=$WORD)(?!$WORD)|(?<!$WORD)(?=$WORD))")
                n == 'B' -> sb.append("(?:(?<=$WORD)(?=$WORD)|(?<!$WORD)(?!$WORD))")
                n == '0' && (i >= src.length || !src[i].isDigit()) -> sb.append("\\x00")
                n == 'u' && i < src.length && src[i] == '{' -> { sb.append("\\x{"); i++ }
                n == 'd' || n == 'D' || n == 'w' || n == 'W' || n == 't' || n == 'n' || n == 'r' || n == 'f' || n == 'x' ||
                    n == 'u' || n == 'c' || n == 'k' || n == 'p' || n == 'P' || n.isDigit() -> sb.append('\\').append(n)
                n.isLetter() -> sb.append(n)
                else -> sb.append('\\').append(n)
            }
            continue
        }
        if (inClass) {
            when (c) {
                ']' -> { inClass = false; sb.append(c) }
                '[', '&', '~' -> sb.append('\\').append(c)
                else -> sb.append(c)
            }
            i++
            continue
        }
        when {
            src.startsWith("[^]", i) -> { sb.append("[\\s\\S]"); i += 3 }
            src.startsWith("[]", i) -> { sb.append("(?!)"); i += 2 }
            c == '[' -> {
                inClass = true
                if (src.startsWith("[^", i)) { sb.append("[^"); i += 2 } else { sb.append('['); i++ }
            }
            c == '$' && !multiline -> { sb.append("(?![\\s\\S])"); i++ }
            c == '{' -> {
                val q = Regex("^\\{\\d+(,\\d*)?\\}").find(src.substring(i))
                if (q != null) { sb.append(q.value); i += q.value.length } else { sb.append("\\{"); i++ }
            }
            c == '}' -> { sb.append("\\}"); i++ }
            else -> { sb.append(c); i++ }
        }
    }
    return sb.toString()
}

/** Result of `exec`/`match`: the whole match, then each group (null when it did not take part). */
open class RegExpExecArray : UTSArray<String?>() {
    var index: Number = 0
    var input: String = ""
}

open class UTSRegExp(pattern: String, flags: String = "") {
    val source: String = pattern
    val flags: String = flags
    val global: Boolean get() = flags.contains('g')
    val sticky: Boolean get() = flags.contains('y')
    var lastIndex: Number = 0
    internal val names: kotlin.collections.List<String> = Regex("\\(\\?<([A-Za-z_][A-Za-z0-9_]*)>").findAll(pattern).map { it.groupValues[1] }.toList()
    internal val pattern: java.util.regex.Pattern = java.util.regex.Pattern.compile(
        translate(pattern, flags.contains('m')),
        (if (flags.contains('i')) java.util.regex.Pattern.CASE_INSENSITIVE or java.util.regex.Pattern.UNICODE_CASE else 0) or
            (if (flags.contains('m')) java.util.regex.Pattern.MULTILINE else 0) or
            (if (flags.contains('s')) java.util.regex.Pattern.DOTALL else 0)
    )

    constructor(regExp: UTSRegExp, flags: String? = null) : this(regExp.source, flags ?: regExp.flags)

    fun exec(string: String): RegExpExecArray? {
        val useLast = global || sticky
        val from = if (useLast) lastIndex.toInt() else 0
        if (from > string.length) { lastIndex = 0; return null }
        val m = pattern.matcher(string)
        val found = if (sticky) {
            m.region(from, string.length).useAnchoringBounds(false).useTransparentBounds(true).lookingAt()
        } else m.find(from)
        if (!found) {
            if (useLast) lastIndex = 0
            return null
        }
        if (useLast) lastIndex = m.end()
        return toArray(m, string)
    }

    fun test(string: String): Boolean = exec(string) != null

    override fun toString(): String = "/$source/$flags"

    internal fun toArray(m: java.util.regex.Matcher, string: String): RegExpExecArray {
        val r = RegExpExecArray()
        for (g in 0..m.groupCount()) r.add(m.group(g))
        r.index = m.start()
        r.input = string
        return r
    }

    /** Expands `$1`, `$&`, `$<name>`, `$$`, `` $` `` and `$'` in a replacement string. */
    internal fun expand(rep: String, m: java.util.regex.Matcher, string: String): String {
        if (!rep.contains('$')) return rep
        val sb = StringBuilder()
        var i = 0
        while (i < rep.length) {
            val c = rep[i]
            if (c != '$' || i + 1 >= rep.length) { sb.append(c); i++; continue }
            val n = rep[i + 1]
            when {
                n == '$' -> { sb.append('$'); i += 2 }
                n == '&' -> { sb.append(m.group()); i += 2 }
                n == '`' -> { sb.append(string, 0, m.start()); i += 2 }
                n == '\'' -> { sb.append(string, m.end(), string.length); i += 2 }
                n == '<' && names.isNotEmpty() && rep.indexOf('>', i) > 0 -> {
                    val name = rep.substring(i + 2, rep.indexOf('>', i))
                    if (name in names) sb.append(m.group(name) ?: "")
                    i = rep.indexOf('>', i) + 1
                }
                n.isDigit() -> {
                    var num = n - '0'
                    var len = 2
                    if (i + 2 < rep.length && rep[i + 2].isDigit() && num * 10 + (rep[i + 2] - '0') <= m.groupCount()) {
                        num = num * 10 + (rep[i + 2] - '0'); len = 3
                    }
                    if (num in 1..m.groupCount()) { sb.append(m.group(num) ?: ""); i += len } else { sb.append(c); i++ }
                }
                else -> { sb.append(c); i++ }
            }
        }
        return sb.toString()
    }
}

private fun String.replaceWith(regExp: UTSRegExp, each: (java.util.regex.Matcher) -> String): String {
    val m = regExp.pattern.matcher(this)
    val sb = StringBuilder()
    var last = 0
    var from = if (regExp.global) 0 else (if (regExp.sticky) regExp.lastIndex.toInt() else 0)
    while (from <= length && m.find(from)) {
        if (regExp.sticky && m.start() != from) break
        sb.append(this, last, m.start()).append(each(m))
        last = m.end()
        if (!regExp.global) break
        from = if (m.end() == m.start()) m.end() + 1 else m.end()
    }
    if (regExp.global) regExp.lastIndex = 0
    return sb.append(this, last, length).toString()
}

fun String.replace(regExp: UTSRegExp, replacement: String): String =
    replaceWith(regExp) { regExp.expand(replacement, it, this) }

/** The replacer gets the match array (whole match, groups, `index`, `input`). */
fun String.replace(regExp: UTSRegExp, replacer: (match: RegExpExecArray) -> String): String =
    replaceWith(regExp) { replacer(regExp.toArray(it, this)) }

fun String.search(regExp: UTSRegExp): Number {
    val m = regExp.pattern.matcher(this)
    return if (m.find()) m.start() else -1
}

fun String.match(regExp: UTSRegExp): UTSArray<String?>? {
    if (!regExp.global) return UTSRegExp(regExp.source, regExp.flags.replace("y", "")).exec(this)
    val all = UTSArray<String?>()
    val m = regExp.pattern.matcher(this)
    var from = 0
    while (from <= length && m.find(from)) {
        all.add(m.group())
        from = if (m.end() == m.start()) m.end() + 1 else m.end()
    }
    regExp.lastIndex = 0
    return if (all.isEmpty()) null else all
}

fun String.split(regExp: UTSRegExp, limit: Number? = null): UTSArray<String> {
    val out = UTSArray<String>()
    val max = limit?.toInt() ?: Int.MAX_VALUE
    if (max == 0) return out
    val m = regExp.pattern.matcher(this)
    if (isEmpty()) {
        if (!m.matches()) out.add(this)
        return out
    }
    var last = 0
    var from = 0
    while (from < length && m.find(from)) {
        if (m.end() == m.start() && (m.start() == 0 || m.start() >= length)) { from = m.start() + 1; continue }
        if (m.end() == last && m.start() == last && last != 0) { from = m.start() + 1; continue }
        out.add(substring(last, m.start()))
        if (out.size >= max) return out
        for (g in 1..m.groupCount()) {
            @Suppress("UNCHECKED_CAST")
            (out as java.util.ArrayList<String?>).add(m.group(g))
            if (out.size >= max) return out
        }
        last = m.end()
        from = if (m.end() == m.start()) m.end() + 1 else m.end()
    }
    out.add(substring(last))
    return out
}
