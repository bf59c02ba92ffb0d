package io.dcloud.uts.jsreg

import io.dcloud.uts.UTSRegExp
import io.dcloud.uts.match
import io.dcloud.uts.replace
import io.dcloud.uts.search
import io.dcloud.uts.split
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class JSRegTest {
    @Test fun n13ExecGivesMatchGroupsIndexAndInput() {
        val reg = JSReg("(\\d+)-(\\w+)")
        val r = reg.exec("id 42-ab!")
        assertEquals(listOf("42-ab", "42", "ab"), r.getData())
        assertEquals(3, r.index)
        assertEquals("id 42-ab!", r.input)
        assertEquals(0, reg.exec("none").size)
        assertEquals("(\\d+)-(\\w+)", reg.toUTSRegExp().source)
    }

    @Test fun n13FlagsCarryOver() {
        assertEquals(listOf("hello"), JSReg(UTSRegExp("HELLO", "i")).exec("say hello").getData())
        assertEquals(listOf("b"), JSReg(UTSRegExp("^b$", "m")).exec("a\nb\nc").getData())
        assertEquals(listOf("a\nb"), JSReg(UTSRegExp("a.b", "s")).exec("a\nb").getData())
        assertEquals("ims", JSReg(UTSRegExp("x", "ims")).toUTSRegExp().flags)
        // without m, $ is only the end of the input
        assertEquals(0, JSReg("end$").exec("the end\n").size)
    }

    @Test fun jsPatternsAndStringMethods() {
        // $ is the end of input without m; [^] is any character; a lone { is literal
        assertNull(UTSRegExp("a$").exec("a\n"))
        assertEquals("b\nc", UTSRegExp("b[^]c").exec("ab\nc")!![0])
        assertEquals("{x}", UTSRegExp("{x}").exec("a{x}")!![0])
        val g = UTSRegExp("o", "g")
        assertEquals(listOf(1, 2, 4), List(3) { g.exec("foo o")!!.index })
        assertNull(g.exec("foo o"))
        assertEquals(0, g.lastIndex)
        assertEquals(-1, "abc".search(UTSRegExp("\\d")))
        assertEquals("$$", "a\$b$".match(UTSRegExp("\\$", "g"))!!.joinToString(""))
        assertEquals("[b]-[c]", "b-c".replace(UTSRegExp("(?<w>\\w)", "g"), "[$<w>]"))
        assertEquals("x-B", "x-b".replace(UTSRegExp("B", "i")) { m -> m[0]!!.uppercase() })
        assertEquals(listOf("a", ",", "b"), "a, b".split(UTSRegExp("\\s*(,)\\s*")).toList())
        assertEquals("A\u00a0B", "A\u00a0B".replace(UTSRegExp("^\\s+|\\s+$", "g"), ""))
        assertEquals(listOf("a", "b"), "a\u00a0b".split(UTSRegExp("\\s")).toList())
        val sticky = UTSRegExp("b", "y")
        assertNull(sticky.exec("ab"))
        sticky.lastIndex = 1
        assertEquals(1, sticky.exec("ab")!!.index)
    }
}
