/*
 * Holds a regex source and flags, compiles them with the re2 Pattern for exec, and converts the
 * same pair back to a UTSRegExp.
 */
package io.dcloud.uts.jsreg

import io.dcloud.uts.UTSRegExp
import io.dcloud.uts.re2.Pattern
import kotlin.text.Regex

class JSReg(inputReg: String, private val flags: String = "") {
    /**
     * source holds inputReg as given.
     */
    var source: String = inputReg

    constructor(utsreg: UTSRegExp) : this(utsreg.source, utsreg.flags)

    fun exec(text: String): JSRegExpExecArray {
        // The pattern is compiled afresh on every call, so a change to source takes effect at
        // once.
        val matcher = Pattern.compile(source, flags).matcher(text)
        return JSRegExpExecArray(matcher, text)
    }

    fun toUTSRegExp(): UTSRegExp {
        return UTSRegExp(source, flags)
    }

}
