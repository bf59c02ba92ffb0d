package io.dcloud.uniapp.runtime

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

// Real text measurement needs the native graphics runtime; sizes are in dp (density 1 here).
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class UniTextLayoutTest {
    private fun layout(text: String?, vararg style: UniTextLayout.() -> Unit) =
        UniTextLayout().apply { text?.let { setText(it) }; style.forEach { it() } }

    private fun UniTextLayout.size(c: UniLayoutConstraintSize = UniLayoutConstraintSize()) =
        measure(c).let { it.width.toFloat() to it.height.toFloat() }

    @Test
    fun measuresFontSizeLetterSpacingLineHeightAndAChildSpan() {
        val (w16, h16) = layout("abcd").size()
        assertEquals(19f, h16)
        val (w32, h32) = layout("abcd", { setFontSize("32px") }).size()
        assertEquals(2 * w16, w32, 2f)
        assertEquals(38f, h32)
        // 2px between each of the four letters
        assertEquals(w16 + 6, layout("abcd", { setLetterSpacing("2px") }).size().first, 1.5f)
        assertEquals(30f, layout("abcd", { setLineHeight("30px") }).size().second)
        assertEquals(32f, layout("abcd", { setLineHeight("2") }).size().second)
        // a bigger child on the same line widens it and sets its height
        val (wab, _) = layout("ab").size()
        val (wcd, _) = layout("cd", { setFontSize("32px") }).size()
        val parent = layout("ab", { append(layout("cd", { setFontSize("32px") })) })
        val (w, h) = parent.size()
        assertEquals(wab + wcd, w, 2f)
        assertEquals(38f, h)
        assertEquals("abcd", parent.mLayout!!.text.toString())
    }

    @Test
    fun clampsToConstraintsAndHandlesWhiteSpace() {
        val text = "hello world foo bar"
        // a max width wraps the text into more lines
        assertEquals(40f to 76f, layout(text).size(UniLayoutConstraintSize(maxWidth = 40)))
        assertEquals(100f to 19f, layout("ab").size(UniLayoutConstraintSize(minWidth = 100)))
        assertEquals(50f, layout("ab").size(UniLayoutConstraintSize(maxHeight = 50, minHeight = 50)).second)
        // nowrap keeps one line, cut with an ellipsis
        val cut = layout(text, { setWhiteSpace("nowrap") }, { setTextOverflow("ellipsis") })
        assertEquals(40f to 19f, cut.size(UniLayoutConstraintSize(maxWidth = 40)))
        assertTrue(cut.mLayout!!.text.toString().let { it.endsWith("…") && it.length < text.length })
        // spaces collapse and trailing whitespace goes, unless pre
        assertEquals(layout("a b\nc").size(), layout("a  \t b\n   c \n ").size())
        assertTrue(layout("a    b", { setWhiteSpace("pre") }).size().first > layout("a    b").size().first)
        // a node with only children measures its children
        assertEquals(layout("ab").size(), layout(null, { append(layout("ab")) }).size())
    }
}
