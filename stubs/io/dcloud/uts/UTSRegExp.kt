// Stands in for the UTS runtime's RegExp (JS regular expressions) and the String methods that take one.
// JS pattern syntax is translated to java.util.regex; flags g/i/m/s/u behave as in JS.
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
    var lastIndex: Number = 0
    internal val pattern: java.util.regex.Pattern = java.util.regex.Pattern.compile(
        translate(pattern, flags.contains('m')),
        (if (flags.contains('i')) java.util.regex.Pattern.CASE_INSENSITIVE or java.util.regex.Pattern.UNICODE_CASE else 0) or
            (if (flags.contains('m')) java.util.regex.Pattern.MULTILINE else 0) or
            (if (flags.contains('s')) java.util.regex.Pattern.DOTALL else 0)
    )

    fun exec(string: String): RegExpExecArray? {
        val from = if (global) lastIndex.toInt() else 0
        if (from > string.length) { lastIndex = 0; return null }
        val m = pattern.matcher(string)
        if (!m.find(from)) {
            if (global) lastIndex = 0
            return null
        }
        if (global) lastIndex = m.end()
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

    /** Expands `$1`..`$9` in a replacement string. */
    internal fun expand(rep: String, m: java.util.regex.Matcher): String {
        if (!rep.contains('$')) return rep
        val sb = StringBuilder()
        var i = 0
        while (i < rep.length) {
            val num = if (rep[i] == '$' && i + 1 < rep.length) rep[i + 1] - '0' else -1
            if (num in 1..m.groupCount()) { sb.append(m.group(num) ?: ""); i += 2 } else { sb.append(rep[i]); i++ }
        }
        return sb.toString()
    }
}

fun String.replace(regExp: UTSRegExp, replacement: String): String {
    val m = regExp.pattern.matcher(this)
    val sb = StringBuilder()
    var last = 0
    var from = 0
    while (from <= length && m.find(from)) {
        sb.append(this, last, m.start()).append(regExp.expand(replacement, m))
        last = m.end()
        if (!regExp.global) break
        from = if (m.end() == m.start()) m.end() + 1 else m.end()
    }
    if (regExp.global) regExp.lastIndex = 0
    return sb.append(this, last, length).toString()
}

fun String.search(regExp: UTSRegExp): Number {
    val m = regExp.pattern.matcher(this)
    return if (m.find()) m.start() else -1
}

fun String.match(regExp: UTSRegExp): UTSArray<String?>? = UTSRegExp(regExp.source, regExp.flags).exec(this)
