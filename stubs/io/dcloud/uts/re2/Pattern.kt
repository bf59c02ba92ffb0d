// Stands in for the runtime's RE2-style regex engine (Pattern/Matcher) that JSReg compiles with,
// on java.util.regex through UTSRegExp's JS pattern translation and flags; only the members JSReg calls.
package io.dcloud.uts.re2

import io.dcloud.uts.UTSRegExp

class Pattern private constructor(private val pattern: java.util.regex.Pattern) {
    fun matcher(input: CharSequence): Matcher = Matcher(pattern.matcher(input))

    companion object {
        fun compile(regex: String, flags: String): Pattern = Pattern(UTSRegExp(regex, flags).pattern)
    }
}

class Matcher(private val matcher: java.util.regex.Matcher) {
    fun find(): Boolean = matcher.find()
    fun groupCount(): Int = matcher.groupCount()
    /** A group that did not take part gives "". */
    fun group(group: Int): String = matcher.group(group) ?: ""
    fun start(): Int = matcher.start()
}
