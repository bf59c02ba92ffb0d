/*
 * Turns a tree of styled text nodes into an Android text Layout and reports its measured size. The
 * setters store CSS-like values on each node, and append nests child nodes under it. measure walks
 * the tree depth-first, joining every node's text into one string while recording span ranges for
 * its non-default styles, then applies those spans. It then picks a BoringLayout or a StaticLayout
 * and, for nowrap and pre, cuts lines down to one visual line each. The width is clamped to the
 * constraint and the layout is rebuilt when clamping changes it; the result is cached in mLayout
 * and mLayoutSize for other code to read.
 */
package io.dcloud.uniapp.runtime

import android.graphics.Color
import android.graphics.Typeface
import android.os.Build
import android.text.BidiFormatter
import android.text.BoringLayout
import android.text.Layout
import android.text.SpannableStringBuilder
import android.text.StaticLayout
import android.text.TextPaint
import android.text.TextUtils
import android.text.style.AbsoluteSizeSpan
import android.text.style.StrikethroughSpan
import android.text.style.UnderlineSpan

import io.dcloud.px.ColorSpan
import io.dcloud.px.FontSpan
import io.dcloud.px.LayoutDirection
import io.dcloud.px.LetterSpacingSpan
import io.dcloud.px.LineHeightSpan
import io.dcloud.px.ShadowSpan
import io.dcloud.px.SpanOperation
import io.dcloud.px.TextShadowValue
import io.dcloud.uniapp.appframe.UniAppManager
import io.dcloud.uniapp.util.ResourceUtils
import io.dcloud.uniapp.util.UniUtil.getFloat
import io.dcloud.uniapp.util.UniUtil.getInt
import io.dcloud.uniapp.util.UniUtil.px2dip
import io.dcloud.uniapp.util.UniUtil.value2px

import kotlin.math.ceil

class UniTextLayout {
    /**
     * Layout built by the latest measure call; null until measure has run.
     */
    internal var mLayout: Layout? = null

    /**
     * Size returned by the latest measure call, set together with mLayout.
     */
    internal var mLayoutSize: UniLayoutSize? = null

    private var mText: String? = null
    private var mFontSize = DEFAULT_FONT_SIZE
    private var mLineHeight = DEFAULT_LINE_HEIGHT
    /**
     * Raw line-height string, kept so setFontSize can recompute a unitless multiplier against the
     * new font size.
     */
    private var mLineHeightOrigin: String = ""
    /**
     * -1 means no letter spacing; only other values produce a LetterSpacingSpan.
     */
    private var mLetterSpacing: Float = UNDEFINED.toFloat()
    private var mFontStyle = Typeface.NORMAL
    private var mFontWeight = Typeface.NORMAL
    private var mColor = Color.BLACK
    private var mFontFamily: String? = null
    private var mTextOverflow = "clip"
    private var mWhiteSpace = "normal"
    private var mTextAlign = if (LayoutDirection.isRtl) Layout.Alignment.ALIGN_OPPOSITE else Layout.Alignment.ALIGN_NORMAL

    /**
     * One paint serves every measurement of this node; per-range styling comes from spans, not
     * from this paint.
     */
    private val mTextPaint: TextPaint by lazy {
        TextPaint(TextPaint.ANTI_ALIAS_FLAG)
    }

    /**
     * Nested text nodes in append order; their text follows this node's own text in the built
     * string.
     */
    private val mChildren: ArrayList<UniTextLayout> by lazy {
        ArrayList()
    }
    private var mTextDecorationLine: String? = null
    private var mTextShadow: TextShadowValue? = null

    private fun buildStaticLayout(
        source: CharSequence,
        paint: TextPaint,
        width: Int,
    ): StaticLayout {
        // In RTL mode, RTL text switches from opposite to normal alignment
        if (LayoutDirection.isRtl) {
            val isRtl = BidiFormatter.getInstance().isRtl(source.toString())
            if (isRtl) {
                if (mTextAlign == Layout.Alignment.ALIGN_OPPOSITE) {
                    // The assignment stays on the field, so later layouts of this node, including
                    // ones of left-to-right text, keep ALIGN_NORMAL until setTextAlign runs again.
                    mTextAlign = Layout.Alignment.ALIGN_NORMAL
                }
            }
        }
        // API 23 and later use the builder, older versions the constructor; both use spacing
        // multiplier 1, extra spacing 0 and no font padding.
        return if (Build.VERSION.SDK_INT >= 23) {
            StaticLayout.Builder.obtain(source, 0, source.length, paint, width)
                .setAlignment(mTextAlign)
                .setIncludePad(false).build()
        } else
            StaticLayout(source, paint, width, mTextAlign, 1f, 0f, false)
    }


    private fun createLastLineLayout(
        spanned: SpannableStringBuilder,
        lastLineStart: Int,
        width: Int,
    ): StaticLayout = buildStaticLayout(
        truncateLastLine(spanned, width, lastLineStart), mTextPaint, width
    )

    /**
     * Builds a layout at the given pixel width rounded up; text that BoringLayout.isBoring accepts
     * gets a single-line BoringLayout, anything else a StaticLayout.
     */
    private fun createLayout(spanned: SpannableStringBuilder, width: Float): Layout {
        var layout: Layout = BoringLayout.isBoring(spanned, mTextPaint).let { metrics ->
            if (metrics == null) {
                buildStaticLayout(spanned, mTextPaint, ceil(width).toInt())
            } else {
                BoringLayout.make(
                    spanned,
                    mTextPaint,
                    ceil(width).toInt(),
                    mTextAlign,
                    1f,
                    0f,
                    metrics,
                    false
                )
            }
        }
        // For nowrap and pre, a wrapped result is replaced: each newline-separated segment is cut
        // down to one visual line by truncateLastLine.
        if ((mWhiteSpace == "nowrap" || mWhiteSpace == "pre") && layout.lineCount > 1) {
            if (spanned.contains('\n')) {
                val newSpanned = SpannableStringBuilder()
                var count = 0
                // A segment ends at each newline or at the last character; for "ab\ncd" the
                // segments are [0,2) then [3,5), with one newline appended between them and none
                // after the last.
                for ((index, chr) in spanned.withIndex()) {
                    if (chr == '\n' || index == spanned.length - 1) {
                        val end = if (chr == '\n') index else spanned.length
                        val line: CharSequence = spanned.subSequence(count, end)
                        newSpanned.append(truncateLastLine(line, ceil(width).toInt()))
                        if (end < spanned.length) {
                            newSpanned.append('\n')
                        }
                        count = index + 1
                    }
                }
                layout = buildStaticLayout(
                    newSpanned,
                    mTextPaint,
                    ceil(width).toInt()
                )
            } else {
                // Without hard breaks the whole text is a single segment, cut starting at offset
                // 0.
                layout = createLastLineLayout(spanned, 0, ceil(width).toInt())
            }
        }
        return layout
    }

    /**
     * Appends the node's text to sb, records ranges for its non-default styles in ops, then
     * recurses into the children, so each node's ranges cover only its own text. White-space
     * normalization writes its result back into mText.
     */
    private fun createSpanOperations(
        ops: MutableList<SpanOperation>,
        sb: SpannableStringBuilder,
        layout: UniTextLayout = this,
    ) {
        val start = sb.length
        if (layout.mWhiteSpace == "normal" || layout.mWhiteSpace == "nowrap" || layout.mWhiteSpace == "pre-line") {
            var layoutText = layout.mText
            if (layoutText != null) {
                //处理条件（normal,nowrap,pre-line）
                //连续的空格、制表符‌（tab）会被视为一个空格。
                //换行符中间的空格删除。
                layoutText = layoutText.replace(Regex("[ \t]+"), " ")
                layoutText = layoutText.replace(Regex("\n[ \t]+"), "\n")
                //结尾的换行空格删除。
                // Only from a text without nested texts: between nested texts a trailing space parts words.
                for (char in layoutText.trimStart()) {
                    if (char != '\n' && mChildren.isEmpty()) {
                        layoutText = layoutText!!.trimEnd('\n', ' ', '\t')
                        break
                    }
                }
                layout.mText = layoutText
            }
        }
        sb.append(layout.mText ?: "")
        val end = sb.length
        if (start <= end) {
            // Black is the default, so black text gets no ColorSpan and keeps the paint's default
            // black.
            if (layout.mColor != Color.BLACK) {
                ops.add(
                    SpanOperation(
                        start, end, ColorSpan(layout.mColor)
                    )
                )
            }
            if (layout.mLetterSpacing != -1f) {
                ops.add(
                    SpanOperation(
                        start, end, LetterSpacingSpan(layout.mLetterSpacing)
                    )
                )
            }
            // The size is truncated to whole pixels for AbsoluteSizeSpan; -1 skips the span.
            layout.mFontSize.toInt().let { fontSize ->
                if (fontSize != -1) {
                    ops.add(
                        SpanOperation(
                            start, end, AbsoluteSizeSpan(fontSize)
                        )
                    )
                }
            }

            val style = layout.mFontStyle
            val weight = layout.mFontWeight
            val family = layout.mFontFamily
            // Id of the current top page, handed to FontSpan; null when there is no page manager
            // or top page.
            val webViewId = UniAppManager.currentApp.getPageManager()?.getTopPage(true)?.pageId


            if (style != Typeface.NORMAL || weight != Typeface.NORMAL || family != null) {
                ops.add(
                    SpanOperation(
                        start, end, FontSpan(style, weight, family, webViewId)
                    )
                )
            }
            layout.mTextDecorationLine.let { line ->
                if (line == "underline") {
                    ops.add(
                        SpanOperation(
                            start, end, UnderlineSpan()
                        )
                    )
                } else if (line == "line-through") {
                    ops.add(
                        SpanOperation(
                            start, end, StrikethroughSpan()
                        )
                    )
                }
            }

            // A zero blur is replaced by the smallest positive float so the shadow radius is never
            // zero; offsets go through value2px and the node's text color is the fallback for the
            // shadow color.
            layout.mTextShadow?.let { value ->
                val radius =
                    (value.blur.value2px().takeIf { it != 0f } ?: Float.MIN_VALUE)
                val dx = value.offsetX.value2px()
                val dy = value.offsetY.value2px()
                val color = ResourceUtils.getColor(value.color, layout.mColor)
                ops.add(
                    SpanOperation(
                        start, end, ShadowSpan(
                            dx = dx,
                            dy = dy,
                            radius = radius,
                            color = color
                        )
                    )
                )
            }

            if (layout.mLineHeight != UNDEFINED.toFloat()) {
                ops.add(
                    SpanOperation(
                        start, end, LineHeightSpan(layout.mLineHeight)
                    )
                )
            }
        }
        layout.mChildren.forEach {
            createSpanOperations(ops, sb, it)
        }
    }

    /**
     * Span ranges are recorded during the whole walk and applied only once the full string exists,
     * so every recorded offset refers to the final text.
     */
    private fun createSpanned(): SpannableStringBuilder {
        val sb = SpannableStringBuilder()
        val ops = ArrayList<SpanOperation>()
        createSpanOperations(ops, sb)
        ops.forEach {
            it.applyTo(sb)
        }
        return sb
    }

    /**
     * Returns text unchanged when it already fits on one line at width. Otherwise it shortens the
     * part after start one character at a time until it, plus an ellipsis unless overflow is clip,
     * fits on one line, and returns the prefix up to that point.
     */
    private fun truncateLastLine(text: CharSequence, width: Int, start: Int = 0): CharSequence {
        if (buildStaticLayout(text, mTextPaint, width).lineCount <= 1) {
            return text
        }
        val lineText = text.subSequence(start, text.length)
        // The first candidate end comes from the length of TextUtils.ellipsize's result; the loop
        // below only ever shortens it.
        var ellipsizeEnd = start + TextUtils
            .ellipsize(lineText, mTextPaint, width.toFloat(), TextUtils.TruncateAt.END).length
        // Shorten until the line fits; ends at start when nothing fits
        while (start < ellipsizeEnd) {
            val line = if (mTextOverflow == "clip") {
                text.subSequence(start, ellipsizeEnd)
            } else {
                (text.subSequence(start, ellipsizeEnd) as SpannableStringBuilder).append(ELLIPSIS)
            }
            if (buildStaticLayout(line, mTextPaint, width).lineCount <= 1) {
                break
            }
            ellipsizeEnd--
        }
        // The result keeps all text before start and drops everything after ellipsizeEnd, adding
        // the ellipsis unless overflow is clip.
        return if (mTextOverflow == "clip") {
            text.subSequence(0, ellipsizeEnd)
        } else {
            (text.subSequence(0, ellipsizeEnd) as SpannableStringBuilder).append(ELLIPSIS)
        }
    }

    /**
     * Adds a nested node whose text and styles are joined after this node's own in measure.
     */
    fun append(text: UniTextLayout) {
        mChildren.add(text)
    }

    fun measure(constraint: UniLayoutConstraintSize): UniLayoutSize {
        val spanned = createSpanned()
        // Natural width in pixels of the widest paragraph, with no wrapping.
        var textWidth: Float = Layout.getDesiredWidth(spanned, mTextPaint)
        var layout = createLayout(spanned, textWidth)
        val requestWidth: Float = layout.width.px2dip()
        // The pixel width is converted to dip and clamped: with a natural width of 150 dip and
        // maxWidth 100 the result is 100, and a minWidth above the natural width is used as is.
        val resultWidth: Number = when {
            requestWidth < (constraint.minWidth?.toFloat() ?: Float.MIN_VALUE) -> {
                constraint.minWidth ?: Float.MIN_VALUE
            }

            requestWidth > (constraint.maxWidth?.toFloat() ?: Float.MAX_VALUE) -> {
                constraint.maxWidth ?: Float.MAX_VALUE
            }

            else -> {
                requestWidth
            }
        }
        // Only a clamped width triggers a second layout; the height is clamped only in the
        // reported size, while the layout keeps its own height.
        if (resultWidth != requestWidth) {
            layout = createLayout(spanned, resultWidth.value2px())
        }
        val requestHeight: Float = layout.height.px2dip()
        val resultHeight: Number = when {
            requestHeight < (constraint.minHeight?.toFloat() ?: Float.MIN_VALUE) -> {
                constraint.minHeight ?: Float.MIN_VALUE
            }

            requestHeight > (constraint.maxHeight?.toFloat() ?: Float.MAX_VALUE) -> {
                constraint.maxHeight ?: Float.MAX_VALUE
            }

            else -> {
                requestHeight
            }
        }
        // The size and the layout are both cached on this node before returning.
        return UniLayoutSize().apply {
            width = resultWidth
            height = resultHeight
            mLayoutSize = this
            mLayout = layout
        }
    }

    fun setColor(color: String) {
        // Colors that fail to parse fall back to black.
        mColor = ResourceUtils.getColor(color, Color.BLACK)
    }

    fun setFontFamily(family: String) {
        mFontFamily = family
    }

    fun setFontSize(size: String) {
        mFontSize = size.value2px(DEFAULT_FONT_SIZE)
        // Reapplies the stored line height so a unitless multiplier follows the new font size.
        setLineHeight(mLineHeightOrigin)
    }

    fun setFontStyle(style: String) {
        mFontStyle = if (style == "italic") {
            Typeface.ITALIC
        } else {
            Typeface.NORMAL
        }
    }

    fun setFontWeight(weight: String) {
        // Only 700 or "bold" become bold; every other weight, such as 600, stays normal.
        mFontWeight = if (weight.getInt(400) == 700 || weight == "bold") {
            Typeface.BOLD
        } else {
            Typeface.NORMAL
        }
    }

    fun setLetterSpacing(letterSpacing: String) {
        // A value that cannot be converted gives -1, which means no letter spacing.
        mLetterSpacing = letterSpacing.value2px(-1f)
    }

    /**
     * Values ending in px or rpx are absolute lengths; anything else multiplies the font size, so
     * "1.5" with a 32 px font gives 48 px.
     */
    fun setLineHeight(height: String) {
        mLineHeightOrigin = height
        if (height.endsWith("px") || height.endsWith("rpx")) {
            mLineHeight = height.value2px(19.2f)
        } else {
            mLineHeight = mFontSize * height.getFloat(1.2f)
        }
    }

    fun setText(text: String) {
        mText = text
    }

    fun setTextAlign(align: String) {
        // Unknown values, including "justify", fall back to the layout direction's default
        // alignment.
        mTextAlign = when (align) {
            "left" -> {
                Layout.Alignment.ALIGN_NORMAL
            }

            "center" -> {
                Layout.Alignment.ALIGN_CENTER
            }

            "right" -> {
                Layout.Alignment.ALIGN_OPPOSITE
            }

            else -> {
                if (LayoutDirection.isRtl) {
                    Layout.Alignment.ALIGN_OPPOSITE
                } else {
                    Layout.Alignment.ALIGN_NORMAL
                }
            }
        }
    }

    fun setTextDecorationLine(decorationLine: String) {
        mTextDecorationLine = decorationLine
    }

    fun setTextOverflow(overflow: String) {
        mTextOverflow = overflow
    }

    fun setTextShadow(shadow: String) {
        mTextShadow = ShadowSpan.parse(shadow)
    }

    fun setWhiteSpace(whiteSpace: String) {
        mWhiteSpace = whiteSpace
    }

    private companion object {
        /**
         * -1 sentinel for unset numeric styles such as line height.
         */
        @Deprecated("")
        const val UNDEFINED = -1

        @Deprecated("")
        const val ELLIPSIS = "…"
        val DEFAULT_FONT_SIZE = 16f.value2px()
        val DEFAULT_LINE_HEIGHT = 19.2f.value2px()
    }
}
