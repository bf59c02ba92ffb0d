/*
 * Checks JSReg, built from a pattern string or from a UTSRegExp. exec returns the whole match and
 * its groups, the start index and the input, or a result of size 0 when nothing matches. The i, m
 * and s flags act on matching and come back out of toUTSRegExp.
 */
package io.dcloud.uts.jsreg

import io.dcloud.uts.UTSRegExp
import org.junit.Assert.assertEquals
import org.junit.Test

class JSRegTest {
    @Test fun execGivesMatchGroupsIndexAndInput() {
        val reg = JSReg("(\\d+)-(\\w+)")
        val r = reg.exec("id 42-ab!")
        assertEquals(listOf("42-ab", "42", "ab"), r.getData())
        // "42-ab" starts after "id ", at index 3.
        assertEquals(3, r.index)
        assertEquals("id 42-ab!", r.input)
        assertEquals(0, reg.exec("none").size)
        assertEquals("(\\d+)-(\\w+)", reg.toUTSRegExp().source)
    }

    @Test fun flagsCarryOver() {
        assertEquals(listOf("hello"), JSReg(UTSRegExp("HELLO", "i")).exec("say hello").getData())
        // With m, ^ and $ also match at line breaks, so only the middle line "b" matches.
        assertEquals(listOf("b"), JSReg(UTSRegExp("^b$", "m")).exec("a\nb\nc").getData())
        assertEquals(listOf("a\nb"), JSReg(UTSRegExp("a.b", "s")).exec("a\nb").getData())
        assertEquals("ims", JSReg(UTSRegExp("x", "ims")).toUTSRegExp().flags)
        // without m, $ is only the end of the input
        assertEquals(0, JSReg("end$").exec("the end\n").size)
    }
}
