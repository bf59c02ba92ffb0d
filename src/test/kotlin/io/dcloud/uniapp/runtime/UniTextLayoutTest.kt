package io.dcloud.uniapp.runtime

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import android.text.Spanned
import io.dcloud.px.LetterSpacingSpan

// Robolectric's default graphics mode measures a character as 1 wide and takes heights from the
// font size; sizes are in dp (density 1 here).
@RunWith(RobolectricTestRunner::class)
class UniTextLayoutTest {
    private fun layout(text: String?, vararg style: UniTextLayout.() -> Unit) =
        UniTextLayout().apply { text?.let { setText(it) }; style.forEach { it() } }

    private fun UniTextLayout.size(c: UniLayoutConstraintSize = UniLayoutConstraintSize()) =
        measure(c).let { it.width.toFloat() to it.height.toFloat() }

    private inline fun <reified T> UniTextLayout.spans() = (mLayout!!.text as Spanned).let { t -> t.getSpans(0, t.length, T::class.java).map { t.getSpanStart(it) to it } }

    @Test
    fun measuresFontSizeLetterSpacingLineHeightAndAChildSpan() {
        assertEquals(4f to 19f, layout("abcd").size())
        assertEquals(38f, layout("abcd", { setFontSize("32px") }).size().second)
        assertEquals(30f, layout("abcd", { setLineHeight("30px") }).size().second)
        assertEquals(32f, layout("abcd", { setLineHeight("2") }).size().second)
        val spaced = layout("abcd", { setLetterSpacing("2px") })
        spaced.size()
        assertEquals(2f, spaced.spans<LetterSpacingSpan>().single().second.px)
        // a bigger child on the same line sets the line's height
        val parent = layout("ab", { append(layout("cd", { setFontSize("32px") })) })
        assertEquals(4f to 38f, parent.size())
        assertEquals("abcd", parent.mLayout!!.text.toString())
    }

    @Test
    fun clampsToConstraintsAndHandlesWhiteSpace() {
        assertEquals(100f to 19f, layout("ab").size(UniLayoutConstraintSize(minWidth = 100)))
        assertEquals(5f, layout("hello world").size(UniLayoutConstraintSize(maxWidth = 5)).first)
        assertEquals(50f, layout("ab").size(UniLayoutConstraintSize(maxHeight = 50, minHeight = 50)).second)
        // spaces collapse and trailing whitespace goes, unless pre
        assertEquals(layout("a b\nc").size(), layout("a  \t b\n   c \n ").size())
        assertEquals(6f, layout("a    b", { setWhiteSpace("pre") }).size().first)
        assertEquals(3f, layout("a    b").size().first)
        // a nested text keeps its own white-space
        assertEquals(6f, layout(null, { append(layout("a    b", { setWhiteSpace("pre") })) }).size().first)
        // a node with only children measures its children
        assertEquals(layout("ab").size(), layout(null, { append(layout("ab")) }).size())
    }
}
