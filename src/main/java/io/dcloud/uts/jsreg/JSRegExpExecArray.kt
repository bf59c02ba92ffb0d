/*
 * Captures the first match of a matcher as an array of strings, with the whole match first and
 * then each capture group, along with the input text and the match start. The start is -1 when
 * nothing matched.
 */
package io.dcloud.uts.jsreg

import io.dcloud.uts.JSON
import io.dcloud.uts.UTSArray
import io.dcloud.uts.re2.Matcher
import kotlin.text.MatchGroupCollection

class JSRegExpExecArray : UTSArray<String> {
    var group: MatchGroupCollection? = null

    val indices: List<Array<Int>>? = null
    var input: String = ""
    var index = 0

    constructor(matcher: Matcher, str: String) : super() {
        // Only one find is made, so any later matches in str are not collected.
        if (matcher.find()) {
            val groupCount = matcher.groupCount()
            // group 0 is the whole match, followed by each capture group
            for (i in 0..groupCount) {
                val group = matcher.group(i)
                add(group)
            }
        }
        input = str
        // size stays 0 only when find failed, because a successful match always adds at least
        // group 0.
        index = if (size > 0) matcher.start() else -1
    }

    fun getData(): List<String> {
        return this.toKotlinList()
    }

    override fun toString(): String {
        return "Array ${JSON.stringify(this.toKotlinList())}"
    }
}
