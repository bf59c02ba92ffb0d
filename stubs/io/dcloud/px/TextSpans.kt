// Stand-in for the native engine's text spans and text facts that UniTextLayout builds its
// Android layout with: colour, font, letter spacing, line height and shadow spans, the span
// operation that places them, the parsed text-shadow value and the app's layout direction.
package io.dcloud.px

import android.graphics.Paint
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.TextUtils
import android.text.style.CharacterStyle
import android.text.style.ForegroundColorSpan
import android.text.style.MetricAffectingSpan
import android.view.View
import io.dcloud.uniapp.appframe.UniAppManager
import io.dcloud.uniapp.util.TypeFaceUtil
import java.util.Locale
import kotlin.math.roundToInt

class ColorSpan(color: Int) : ForegroundColorSpan(color)

/** Sets the typeface of [family] (page fonts first) merged with bold/italic; built while no page was shown, it asks the top page. */
class FontSpan(val style: Int, val weight: Int, val family: String?, val pageId: String?) : MetricAffectingSpan() {
    override fun updateMeasureState(textPaint: TextPaint) = TypeFaceUtil.apply(textPaint, style, weight, family,
        pageId ?: UniAppManager.currentApp.getPageManager()?.getTopPage(true)?.pageId)
    override fun updateDrawState(tp: TextPaint) = updateMeasureState(tp)
}

/** Letter spacing of [px] device pixels; Paint takes it in ems of the final text size. */
class LetterSpacingSpan(val px: Float) : MetricAffectingSpan() {
    override fun updateMeasureState(textPaint: TextPaint) {
        if (textPaint.textSize > 0) textPaint.letterSpacing = px / textPaint.textSize
    }
    override fun updateDrawState(tp: TextPaint) = updateMeasureState(tp)
}

/** Every line it covers is [px] device pixels high, the extra split above and below the glyphs. */
class LineHeightSpan(val px: Float) : android.text.style.LineHeightSpan {
    override fun chooseHeight(text: CharSequence, start: Int, end: Int, spanstartv: Int, lineHeight: Int, fm: Paint.FontMetricsInt) {
        val extra = px.roundToInt() - (fm.descent - fm.ascent)
        fm.ascent -= extra / 2
        fm.descent += extra - extra / 2
        fm.top = fm.ascent
        fm.bottom = fm.descent
    }
}

class ShadowSpan(val dx: Float, val dy: Float, val radius: Float, val color: Int) : CharacterStyle() {
    override fun updateDrawState(tp: TextPaint) = tp.setShadowLayer(radius, dx, dy, color)

    companion object {
        /** CSS `text-shadow`: two or three lengths (x, y, blur; CSS px) and a colour before or after them. */
        fun parse(value: String): TextShadowValue? {
            val parts = Regex("""[^\s(]+(\([^)]*\))?""").findAll(value.trim()).map { it.value }.toList()
            val lengths = parts.mapNotNull { it.removeSuffix("px").toFloatOrNull() }
            if (lengths.size !in 2..3) return null
            val color = parts.firstOrNull { it.removeSuffix("px").toFloatOrNull() == null }
            return TextShadowValue(lengths[0], lengths[1], lengths.getOrElse(2) { 0f }, color)
        }
    }
}

/** A parsed text shadow; lengths in CSS px, [color] as written (null: the text colour). */
class TextShadowValue(val offsetX: Float, val offsetY: Float, val blur: Float, val color: String?)

class SpanOperation(val start: Int, val end: Int, val span: Any) {
    /** Letter spacing goes last (lowest priority), so that it sees the text size set by the size span. */
    fun applyTo(sb: SpannableStringBuilder) {
        val priority = if (span is LetterSpacingSpan) 0 else 1
        sb.setSpan(span, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE or (priority shl Spanned.SPAN_PRIORITY_SHIFT))
    }
}

object LayoutDirection {
    val isRtl: Boolean get() = TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL
}
