// Stand-in for the framework's built-in native components of `view` (a UniView), `text` (a
// TextView showing the styled text of the element and its nested texts, redrawn when a font loads) and `image` (an ImageView
// with `src` read from the app's assets). Layout is plain: a view stacks its children in a column,
// or in a row for `flexDirection: row`, as plain flex (StackView: wrap, grow, shrink, basis, insets).
package io.dcloud.uniapp.ui.component

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.BitmapFactory
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import io.dcloud.uniapp.appframe.PageProxy
import io.dcloud.uniapp.runtime.UniElementImpl
import io.dcloud.uniapp.ui.view.UniView
import io.dcloud.uniapp.util.TypeFaceUtil
import androidx.localbroadcastmanager.content.LocalBroadcastManager

open class ViewComponent(proxy: PageProxy, componentData: IComponentData) : BasicComponent<UniView>(proxy, componentData) {
    override fun initComponentView(context: Context): UniView = StackView(context).also { it.componentData = componentData }
}

/**
 * A UniView laid out as a flex container: its children follow one another in a column, or a row for
 * `flexDirection: row`, in further lines when `flexWrap: wrap` and the line is full. In a container
 * of given main size they grow or shrink from their basis (a `flexBasis` of 0% counts none) by
 * `flexGrow`/`flexShrink` (`flex: n` is n, n, 0%); children of no cross size stretch across their
 * line unless `alignItems` says otherwise; `100%` is the container's content size; and
 * `position: absolute` children stand out of the flow at their `left`/`top` insets, sized by the
 * insets of both sides. Each child sits at its margins, through UniView's offsets.
 */
open class StackView(context: Context) : UniView(context) {
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val style = UniElementImpl.of(this)?.style
        val row = style?.get("flexDirection") == "row"
        val wrap = style?.get("flexWrap") == "wrap"
        val mainSpec = if (row) widthMeasureSpec else heightMeasureSpec
        val crossSpec = if (row) heightMeasureSpec else widthMeasureSpec
        val mainPad = if (row) paddingLeft + paddingRight else paddingTop + paddingBottom
        val crossPad = if (row) paddingTop + paddingBottom else paddingLeft + paddingRight
        val definite = MeasureSpec.getMode(mainSpec) == MeasureSpec.EXACTLY
        val room = if (MeasureSpec.getMode(mainSpec) == MeasureSpec.UNSPECIFIED) Int.MAX_VALUE else MeasureSpec.getSize(mainSpec) - mainPad
        // the cross size of a single line in a container of given cross size
        val lineSize = if (!wrap && MeasureSpec.getMode(crossSpec) == MeasureSpec.EXACTLY) MeasureSpec.getSize(crossSpec) - crossPad else null
        val (start, end, crossStart, crossEnd) = if (row) listOf("Left", "Right", "Top", "Bottom") else listOf("Top", "Bottom", "Left", "Right")
        fun mainOf(v: android.view.View) = if (row) v.measuredWidth else v.measuredHeight
        fun crossOf(v: android.view.View) = if (row) v.measuredHeight else v.measuredWidth
        fun margin(v: android.view.View, side: String) = UniElementImpl.of(v)?.margin(side) ?: 0
        fun stretches(v: android.view.View) = (style?.get("alignItems") ?: "stretch") == "stretch" &&
            (if (row) v.layoutParams.height else v.layoutParams.width) == LayoutParams.WRAP_CONTENT
        fun measure(child: android.view.View, main: Int?, cross: Int? = null) {
            val lp = child.layoutParams
            val m = main?.let { exactly(it) } ?: childSpec(mainSpec, mainPad, if (row) lp.width else lp.height)
            val across = cross ?: lineSize?.takeIf { stretches(child) }?.let { it - margin(child, crossStart) - margin(child, crossEnd) }
            val c = across?.let { exactly(maxOf(0, it)) } ?: childSpec(crossSpec, crossPad, if (row) lp.height else lp.width)
            if (row) child.measure(m, c) else child.measure(c, m)
        }
        val shown = (0 until childCount).map { getChildAt(it) }.filter { it.visibility != GONE }
        val (flow, absolute) = shown.partition { it.layoutParams is OffsetLayoutParams && UniElementImpl.of(it)?.style?.get("position") != "absolute" }
        // the children in lines, each at its basis; those that flex get their size from the line
        val lines = mutableListOf(mutableListOf<android.view.View>())
        val size = HashMap<android.view.View, Int>()
        val flexed = HashSet<android.view.View>()
        var used = 0
        for (child in flow) {
            measure(child, null)
            val zero = definite && flex(child, "flexBasis")?.removeSuffix("%")?.toFloatOrNull() == 0f
            if (zero) flexed.add(child)
            val outer = (if (zero) 0 else mainOf(child)) + margin(child, start) + margin(child, end)
            if (wrap && lines.last().isNotEmpty() && used + outer > room) { lines.add(mutableListOf()); used = 0 }
            lines.last().add(child); size[child] = if (zero) 0 else mainOf(child); used += outer
        }
        var mainSize = 0
        var crossSize = 0
        for (line in lines) {
            // the free room of the line goes to the growing children, or is taken from the shrinking ones
            val free = room - line.sumOf { size[it]!! + margin(it, start) + margin(it, end) }
            val weights = line.map { (flex(it, if (free > 0) "flexGrow" else "flexShrink")?.toFloatOrNull() ?: 0f) * if (free > 0) 1 else size[it]!! }
            if (definite && free != 0 && weights.sum() > 0) line.forEachIndexed { i, c ->
                if (weights[i] > 0) flexed.add(c)
                size[c] = maxOf(0, size[c]!! + (free * weights[i] / weights.sum()).toInt())
            }
            for (child in line) if (child in flexed) measure(child, size[child])
            val lineCross = lineSize ?: line.maxOfOrNull { crossOf(it) + margin(it, crossStart) + margin(it, crossEnd) } ?: 0
            var pos = 0
            for (child in line) {
                val across = lineCross - margin(child, crossStart) - margin(child, crossEnd)
                if (stretches(child) && crossOf(child) != across) measure(child, mainOf(child), across)
                val lp = child.layoutParams as OffsetLayoutParams
                val at = pos + margin(child, start)
                val cross = crossSize + margin(child, crossStart)
                if (row) { lp.offsetX = at; lp.offsetY = cross } else { lp.offsetY = at; lp.offsetX = cross }
                pos = at + mainOf(child) + margin(child, end)
            }
            mainSize = maxOf(mainSize, pos)
            crossSize += lineCross
        }
        val w = (if (row) mainSize else crossSize) + paddingLeft + paddingRight
        val h = (if (row) crossSize else mainSize) + paddingTop + paddingBottom
        setMeasuredDimension(resolveSizeAndState(maxOf(w, suggestedMinimumWidth), widthMeasureSpec, 0), resolveSizeAndState(maxOf(h, suggestedMinimumHeight), heightMeasureSpec, 0))
        // absolutely positioned children, against the padding box
        for (child in absolute) {
            val el = UniElementImpl.of(child)
            fun spec(outer: Int, a: String, b: String, lpSize: Int): Int {
                val from = el?.length(a)
                val to = el?.length(b)
                return if (from != null && to != null) exactly(maxOf(0, outer - from - to)) else childSpec(exactly(outer), 0, lpSize)
            }
            child.measure(spec(measuredWidth, "left", "right", child.layoutParams.width), spec(measuredHeight, "top", "bottom", child.layoutParams.height))
            (child.layoutParams as? OffsetLayoutParams)?.let {
                it.offsetX = (el?.length("left") ?: paddingLeft) - paddingLeft
                it.offsetY = (el?.length("top") ?: paddingTop) - paddingTop
            }
        }
    }

    private fun exactly(size: Int) = MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY)

    /** A child's measure spec; `100%` (MATCH_PARENT) is the content size of a bounded container. */
    private fun childSpec(spec: Int, padding: Int, size: Int) =
        if (size == LayoutParams.MATCH_PARENT && MeasureSpec.getMode(spec) != MeasureSpec.UNSPECIFIED) exactly(maxOf(0, MeasureSpec.getSize(spec) - padding))
        else getChildMeasureSpec(spec, padding, size)

    /** A flex property of the child's style, else what its `flex: n` gives it. */
    private fun flex(child: android.view.View, key: String): String? {
        val style = UniElementImpl.of(child)?.style ?: return null
        return style[key]?.toString() ?: style["flex"]?.toString()?.let { if (key == "flexBasis") "0%" else it }
    }
}

open class TextComponent(proxy: PageProxy, componentData: IComponentData) : BasicComponent<TextView>(proxy, componentData) {
    override fun initComponentView(context: Context): TextView = TextView(context).also {
        it.setTextColor(0xFF000000.toInt())
        // while on screen, a font that TypeFaceUtil announces as loaded redraws the text with it
        val fontLoaded = object : BroadcastReceiver() {
            override fun onReceive(c: Context, intent: Intent) { element?.updateText() }
        }
        it.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
            override fun onViewAttachedToWindow(v: View) = LocalBroadcastManager.getInstance(v.context)
                .registerReceiver(fontLoaded, IntentFilter(TypeFaceUtil.ACTION_TYPE_FACE_AVAILABLE))
            override fun onViewDetachedFromWindow(v: View) = LocalBroadcastManager.getInstance(v.context).unregisterReceiver(fontLoaded)
        })
    }
}

open class ImageComponent(proxy: PageProxy, componentData: IComponentData) : BasicComponent<ImageView>(proxy, componentData) {
    override fun initComponentView(context: Context): ImageView = ImageView(context)

    override fun setAttrProperty(key: String?, value: Any?): Boolean {
        if (key != "src") return super.setAttrProperty(key, value)
        val path = value?.toString() ?: return true
        // Where the app's resources resolve the path: an asset of the apk, or a file in debug runs.
        val full = io.dcloud.uniapp.appframe.UniAppManager.getCurrentApp().appResource?.convertFullPath(path) ?: return true
        val bitmap = try {
            if (io.dcloud.uniapp.util.DHFile.isAssetPath(full)) proxy.context.assets.open(full.removePrefix("/android_asset/")).use { BitmapFactory.decodeStream(it) }
            else BitmapFactory.decodeFile(full)
        } catch (e: java.io.IOException) { null }
        hostView?.setImageBitmap(bitmap)
        return true
    }
}
