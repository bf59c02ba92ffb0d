// Stand-in for the framework's element implementation. An element is a node of the page tree:
// attributes, classes and inline style, listeners with bubbling dispatch, and children. When it
// is inserted under a parent it gets its native component: UniSDKEngine.components[tag] gives the
// component class, built with (PageProxy, IComponentData); the component's host view is added to
// the parent element's view at the element's place among its siblings. Style is resolved from
// the style sheets of the component that rendered the element (class rules with "" scope, ".a "
// ancestor scopes and ".a .b" compound scopes) plus the inline style, with "!" declarations last
// and var(--x) from the nearest element that sets --x, resolved again down the subtree when the
// element is inserted (its ancestors known then), and applied plainly to the view (size, margin,
// padding, colours, background and borders as a BorderDrawable, opacity, transform, display,
// overflow, flex direction). A text view shows the styled text that UniTextLayout builds from the
// text and its nested texts. A change of a property that an "@TRANSITION" rule of one of its
// classes covers ends with a `transitionend` event after the rule's duration; a transform moves
// there in steps over that time.
package io.dcloud.uniapp.runtime

import android.graphics.Color
import android.graphics.Typeface
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.TextView
import io.dcloud.px.BorderDrawable
import io.dcloud.px.FullscreenHandler
import io.dcloud.uniapp.dom.node.PageNode
import io.dcloud.uniapp.interfaces.INodeData
import io.dcloud.uniapp.ui.component.BasicComponent
import io.dcloud.uniapp.ui.component.ComponentData
import io.dcloud.uniapp.ui.component.IComponentData
import io.dcloud.uniapp.ui.gesture.GestureDispatcher
import io.dcloud.uniapp.ui.gesture.GestureObservable
import io.dcloud.uniapp.ui.view.OverflowView
import io.dcloud.uniapp.ui.view.UniView
import io.dcloud.uniapp.util.ResourceUtils
import io.dcloud.uniapp.util.TypeFaceUtil
import java.util.WeakHashMap

open class UniElementImpl(data: INodeData, val pageNode: PageNode) : UniElement, Cloneable {
    override val tagName: String = data.tag
    override var id: String = data.id
    var parent: UniElementImpl? = null
    override val parentNode: UniElement? get() = parent
    /** All child nodes, with the renderer's placeholders (`#comment`). */
    val childNodes = mutableListOf<UniElementImpl>()
    override val children: List<UniElement> get() = childNodes.filter { it.tagName != COMMENT }
    val attributes = LinkedHashMap<String, Any?>()
    var classList: List<String> = emptyList()
        private set
    private var inlineStyle: Map<String, Any?> = data.style ?: emptyMap()
    /** The style sheets whose class rules apply (the rendering component's `styles`). */
    var styleSheets: List<Map<String, Any?>> = emptyList()
    /** The resolved style now applied. */
    val style = LinkedHashMap<String, Any?>()
    private val listeners = HashMap<String, MutableList<(UniEvent) -> Unit>>()
    private val vnodeListeners = HashMap<String, Any?>()
    var textContent: String = ""
        private set
    protected var fullscreen: FullscreenHandler? = null
    private var component: BasicComponent<*>? = null
    /** The step of the transform transition under way. */
    private var transformStep: Runnable? = null

    public override fun clone(): Any = super.clone()

    open fun getDefaultStyle(): io.dcloud.uts.Map<String, Any> = io.dcloud.uts.Map()

    open fun checkChildrenTag(name: String): Boolean = true

    /** The component data the native component is built with; element classes may give their own. */
    open fun createComponentData(): IComponentData = ComponentData(this)

    fun getComponent(): Any? = component

    override fun getAndroidView(): View? = component?.androidView

    private val hasView get() = tagName != COMMENT && !(tagName == "text" && parent?.tagName == "text")

    private fun ensureComponent(): BasicComponent<*>? {
        if (component != null || !hasView) return component
        val cls = io.dcloud.uniapp.UniSDKEngine.components[tagName]?.first
            ?: io.dcloud.uniapp.ui.component.ViewComponent::class.java
        val c = cls.getConstructor(io.dcloud.uniapp.appframe.PageProxy::class.java, IComponentData::class.java)
            .newInstance(pageNode.proxy, createComponentData()) as BasicComponent<*>
        c.element = this
        component = c
        c.createComponentHostView()
        val view = c.androidView ?: return c
        views[view] = this
        val gesture = GestureDispatcher(this, view.context)
        when (view) {
            is GestureObservable -> view.registerGesture(gesture)
            is io.dcloud.uniapp.ui.view.webview.UniInternalWebView -> view.mGestureDispatcher = gesture
            else -> view.setOnTouchListener { v, ev -> gesture.onTouchEvent(v, ev) }
        }
        attributes.forEach { (k, v) -> c.setAttrProperty(k, v) }
        if (tagName == "text") updateText()
        return c
    }

    // ---- tree ----

    /** Makes this element the root of a view group's content: its view fills the group. */
    fun attachTo(group: ViewGroup) {
        val view = ensureComponent()?.androidView ?: return
        group.addView(view, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        applyStyle(view, style.keys.toList())
    }

    open fun appendChild(child: UniElementImpl) = insertBefore(child, null)

    open fun insertBefore(child: UniElementImpl, anchor: UniElementImpl?) {
        val at = keepChild(child, anchor)
        if (tagName == "text") { child.resolveStyles(true); topText().updateText(); return }
        val group = ensureComponent()?.androidView as? ViewGroup ?: return
        val view = child.ensureComponent()?.androidView ?: return
        val index = childNodes.subList(0, at).count { it.getAndroidView()?.parent == group }
        if (view.layoutParams == null) view.layoutParams = child.layoutParamsFor(group)
        group.addView(view, index)
        child.resolveStyles(true)
    }

    /** Takes the child from its old parent into the child list before the anchor (or last); gives its index. */
    protected fun keepChild(child: UniElementImpl, anchor: UniElementImpl?): Int {
        child.parent?.removeChild(child)
        val at = anchor?.let { childNodes.indexOf(it) }?.takeIf { it >= 0 } ?: childNodes.size
        childNodes.add(at, child)
        child.parent = this
        return at
    }

    open fun removeChild(child: UniElementImpl) {
        if (child.parent != this) return
        detach(child)
        if (tagName == "text") topText().updateText()
    }

    private fun detach(child: UniElementImpl) {
        childNodes.remove(child)
        child.parent = null
        child.getAndroidView()?.let { v -> (v.parent as? ViewGroup)?.removeView(v) }
    }

    val nextSibling: UniElementImpl? get() = parent?.childNodes?.let { it.getOrNull(it.indexOf(this) + 1) }

    override fun querySelector(selector: String): UniElement? {
        for (c in childNodes) {
            val hit = when {
                selector.startsWith("#") -> c.id == selector.substring(1)
                selector.startsWith(".") -> selector.substring(1) in c.classList
                else -> c.tagName == selector
            }
            if (hit) return c
            c.querySelector(selector)?.let { return it }
        }
        return null
    }

    // ---- attributes, text ----

    override fun getAttribute(key: String): Any? = attributes[key]

    override fun setAttribute(key: String, value: Any?) {
        if (key == "id") id = value?.toString() ?: ""
        attributes[key] = value
        component?.setAttrProperty(key, value)
    }

    fun setText(text: String) {
        textContent = text
        topText().updateText()
    }

    /** Its own text followed by that of its nested text children. */
    fun innerText(): String = textContent + childNodes.joinToString("") { it.innerText() }

    /** Its own text followed by its nested texts, each with its text style over the one it inherits. */
    private fun textLayout(inherited: Map<String, Any?>): UniTextLayout {
        val own = inherited + style.filter { it.key in textSetters && it.value != null }
        val layout = UniTextLayout()
        layout.setText(textContent)
        for ((k, v) in own) textSetters.getValue(k)(layout, v.toString())
        for (c in childNodes) if (c.tagName == "text") layout.append(c.textLayout(own))
        return layout
    }

    private fun topText(): UniElementImpl {
        var e = this
        while (e.parent?.tagName == "text") e = e.parent!!
        return e
    }

    /** The text view shows the styled text that UniTextLayout builds; its typeface is the text's font family. */
    internal fun updateText() {
        val view = getAndroidView() as? TextView ?: return
        view.typeface = (style["fontFamily"] as? String)?.let { TypeFaceUtil.getTypeface(it, Typeface.NORMAL, pageNode.pageId) }
        val layout = textLayout(emptyMap())
        layout.measure(UniLayoutConstraintSize())
        view.text = layout.mLayout!!.text
    }

    // ---- events ----

    @Suppress("UNCHECKED_CAST")
    override fun <T : UniEvent> addEventListener(type: String, callback: (T) -> Unit): (T) -> Unit {
        listeners.getOrPut(type) { mutableListOf() }.add(callback as (UniEvent) -> Unit)
        return callback
    }

    override fun <T : UniEvent> removeEventListener(type: String, callback: (T) -> Unit) {
        listeners[type]?.remove(callback)
    }

    /** The renderer's listener for an `onXxx` prop: one per event, replaced on each render. */
    fun setVNodeListener(type: String, handler: Any?) {
        val had = vnodeListeners.containsKey(type)
        if (handler == null) vnodeListeners.remove(type) else vnodeListeners[type] = handler
        if (!had && handler != null) addEventListener<UniEvent>(type) { e -> invokeHandler(vnodeListeners[type], e) }
    }

    override fun dispatchEvent(event: UniEvent): Boolean {
        if (event.target == null) event.target = this
        var node: UniElementImpl? = this
        while (node != null) {
            event.currentTarget = node
            node.listeners[event.type]?.toList()?.forEach { it(event) }
            if (event.propagationStopped || !event.bubbles) break
            node = node.parent
        }
        return !event.defaultPrevented
    }

    // ---- style ----

    fun setClass(value: String) {
        classList = value.split(' ').filter { it.isNotEmpty() }
        refreshStyle()
    }

    fun setInlineStyle(value: Map<String, Any?>?) {
        inlineStyle = value ?: emptyMap()
        refreshStyle()
    }

    private fun matchesScope(scope: String): Boolean {
        if (scope.isEmpty()) return true
        val parts = scope.trim().split(Regex("\\s+")).map { it.removePrefix(".") }
        val own = if (scope.endsWith(" ")) null else parts.last()
        if (own != null && own !in classList) return false
        val ancestors = if (own == null) parts else parts.dropLast(1)
        return ancestors.all { cls -> generateSequence(parent) { it.parent }.any { cls in it.classList } }
    }

    @Suppress("UNCHECKED_CAST")
    private fun resolveStyle(): Map<String, Any?> {
        val out = LinkedHashMap<String, Any?>(getDefaultStyle())
        for (sheet in styleSheets) for ((cls, rules) in sheet) {
            if (cls !in classList || rules !is Map<*, *>) continue
            for ((scope, decl) in rules) if (matchesScope(scope as String)) out.putAll(decl as Map<String, Any?>)
        }
        out.putAll(inlineStyle)
        // "!name" (important) wins; var(--name) takes the custom property of this element or its nearest ancestor
        for (k in out.keys.filter { it.startsWith("!") }) out[k.substring(1)] = out.remove(k)
        for (e in out.entries) (e.value as? String)?.takeIf { it.startsWith("var(") }?.let { v ->
            val name = v.substring(4).substringBefore(')').substringBefore(',').trim()
            e.setValue(out[name] ?: generateSequence(parent) { it.parent }.firstNotNullOfOrNull { it.style[name] })
        }
        return out
    }

    /**
     * Resolves the style again down the subtree, against the ancestors it has now (it was patched
     * before it had them); changed properties (all of them when `all`) go to the views.
     */
    private fun resolveStyles(all: Boolean) {
        val next = resolveStyle()
        val changed = next.keys.filter { all || style[it] != next[it] } + style.keys.filter { it !in next }
        style.clear(); style.putAll(next)
        getAndroidView()?.let { applyStyle(it, changed) }
        childNodes.forEach { it.resolveStyles(false) }
        if (tagName == "text") updateText()
    }

    /** Re-resolves the style; changed properties go to the view, and those under a transition end one. */
    fun refreshStyle() {
        val next = resolveStyle()
        val changed = next.keys.filter { style[it] != next[it] } + style.keys.filter { it !in next }
        style.clear(); style.putAll(next)
        if (tagName == "text" && changed.isNotEmpty()) topText().updateText()
        val view = getAndroidView() ?: return
        if (changed.isEmpty()) return
        applyStyle(view, changed)
        startTransitions(changed)
        for (c in childNodes) if (c.styleSheets.isNotEmpty()) c.refreshStyle()
    }

    private fun startTransitions(changed: List<String>) {
        val rule = transition(changed) ?: return
        main.postDelayed({ dispatchEvent(UniEvent("transitionend")) }, durationMs(rule))
    }

    /** The "@TRANSITION" rule of one of its classes that covers one of [props]. */
    @Suppress("UNCHECKED_CAST")
    private fun transition(props: List<String>): Map<String, Any?>? {
        for (sheet in styleSheets) {
            val rules = sheet["@TRANSITION"] as? Map<String, Map<String, Any?>> ?: continue
            for (cls in classList) {
                val rule = rules[cls] ?: continue
                val covered = (rule["property"] as? String ?: "all").split(',').map { it.trim() }
                if ("all" in covered || props.any { it in covered }) return rule
            }
        }
        return null
    }

    private fun durationMs(rule: Map<String, Any?>): Long {
        val d = rule["duration"]?.toString() ?: "0ms"
        return (if (d.endsWith("ms")) d.dropLast(2).toDouble() else d.removeSuffix("s").toDouble() * 1000).toLong()
    }

    private fun px(value: Any?, view: View): Int? {
        val d = view.resources.displayMetrics.density
        return when (value) {
            is Number -> (value.toFloat() * d).toInt()
            is String -> value.removeSuffix("px").toFloatOrNull()?.let { (it * d).toInt() }
                ?: if (value == "100%") ViewGroup.LayoutParams.MATCH_PARENT else null
            else -> null
        }
    }

    internal fun layoutParamsFor(group: ViewGroup): ViewGroup.LayoutParams {
        val w = ViewGroup.LayoutParams.WRAP_CONTENT
        return if (group is UniView) UniView.OffsetLayoutParams(w, w, 0, 0) else ViewGroup.LayoutParams(w, w)
    }

    internal fun applyStyle(view: View, changed: List<String>) {
        var relayout = false
        var background = false
        for (key in changed) {
            val v = style[key]
            when (key) {
                "width", "height" -> view.layoutParams?.let { lp ->
                    val size = px(v, view) ?: ViewGroup.LayoutParams.WRAP_CONTENT
                    if (key == "width") lp.width = size else lp.height = size
                    relayout = true
                }
                "backgroundColor" -> background = true
                "color" -> if (v != null) (view as? TextView)?.setTextColor(ResourceUtils.getColor(v.toString(), Color.BLACK))
                "fontSize" -> px(v, view)?.let { (view as? TextView)?.setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX, it.toFloat()) }
                "opacity" -> view.alpha = (v as? Number)?.toFloat() ?: v?.toString()?.toFloatOrNull() ?: 1f
                "display" -> view.visibility = if (v == "none") View.GONE else View.VISIBLE
                "overflow" -> (view as? OverflowView)?.overflow = v?.toString() ?: "hidden"
                "transform" -> applyTransform(view, v?.toString() ?: "")
                "paddingTop", "paddingRight", "paddingBottom", "paddingLeft" -> {
                    fun p(k: String) = px(style[k], view) ?: 0
                    view.setPadding(p("paddingLeft"), p("paddingTop"), p("paddingRight"), p("paddingBottom"))
                }
                "marginTop", "marginRight", "marginBottom", "marginLeft", "flexDirection" -> relayout = true
                else -> if (key.startsWith("border")) background = true
            }
        }
        if (background) view.background = BorderDrawable(ResourceUtils.getColor(style["backgroundColor"]?.toString(), Color.TRANSPARENT),
            px(style["borderTopLeftRadius"], view)?.toFloat() ?: 0f).also { b ->
            for ((i, side) in listOf("Top", "Right", "Bottom", "Left").withIndex()) {
                b.borderWidths[i] = px(style["border${side}Width"], view)?.toFloat() ?: 0f
                b.borderColors[i] = ResourceUtils.getColor(style["border${side}Color"]?.toString(), Color.BLACK)
            }
        }
        if (relayout) view.requestLayout()
    }

    /** The margin of a side in pixels, as the column/row layout reads it. */
    fun margin(side: String): Int = getAndroidView()?.let { px(style["margin$side"], it) } ?: 0

    /** A length of the style in pixels (null when not given), as the layout reads an inset. */
    fun length(key: String): Int? = getAndroidView()?.let { px(style[key], it) }

    /** Sets the transform, or moves to it in steps over the duration of a transition that covers it (once on screen). */
    private fun applyTransform(view: View, value: String) {
        val to = floatArrayOf(0f, 0f, 0f, 1f) // rotation, translation x and y, scale
        val d = view.resources.displayMetrics.density
        for (m in Regex("(\\w+)\\(([^)]*)\\)").findAll(value)) {
            val n = m.groupValues[2].trim().replace(Regex("deg|px"), "").toFloatOrNull() ?: continue
            when (m.groupValues[1]) {
                "rotate", "rotateZ" -> to[0] = n
                "translateX" -> to[1] = n * d
                "translateY" -> to[2] = n * d
                "scale" -> to[3] = n
            }
        }
        val from = floatArrayOf(view.rotation, view.translationX, view.translationY, view.scaleX)
        val rule = transition(listOf("transform")).takeIf { view.isAttachedToWindow }
        val ms = rule?.let { durationMs(it) } ?: 0L
        val start = SystemClock.uptimeMillis()
        val step = object : Runnable {
            override fun run() {
                if (transformStep !== this) return // a newer transform took over
                val f = if (ms <= 0) 1f else ((SystemClock.uptimeMillis() - start).toFloat() / ms).coerceAtMost(1f)
                val e = if (rule?.get("timingFunction") == "linear") f else AccelerateDecelerateInterpolator().getInterpolation(f)
                val t = if (f < 1f) FloatArray(4) { from[it] + (to[it] - from[it]) * e } else to
                view.rotation = t[0]; view.translationX = t[1]; view.translationY = t[2]; view.scaleX = t[3]; view.scaleY = t[3]
                if (f < 1f) main.postDelayed(this, 16)
            }
        }
        transformStep = step
        step.run()
    }

    companion object {
        const val COMMENT = "#comment"
        private val main = Handler(Looper.getMainLooper())
        private val views = WeakHashMap<View, UniElementImpl>()
        private val textSetters: Map<String, UniTextLayout.(String) -> Unit> = mapOf(
            "color" to UniTextLayout::setColor, "fontFamily" to UniTextLayout::setFontFamily, "fontSize" to UniTextLayout::setFontSize,
            "fontStyle" to UniTextLayout::setFontStyle, "fontWeight" to UniTextLayout::setFontWeight, "letterSpacing" to UniTextLayout::setLetterSpacing,
            "lineHeight" to UniTextLayout::setLineHeight, "textAlign" to UniTextLayout::setTextAlign, "textDecorationLine" to UniTextLayout::setTextDecorationLine,
            "textOverflow" to UniTextLayout::setTextOverflow, "textShadow" to UniTextLayout::setTextShadow, "whiteSpace" to UniTextLayout::setWhiteSpace)

        /** The element whose component created the view. */
        fun of(view: View): UniElementImpl? = views[view]

        /** Calls an event handler as it was given: without arguments, with the event, or each of a list. */
        @Suppress("UNCHECKED_CAST")
        fun invokeHandler(handler: Any?, event: Any?) {
            when (handler) {
                is Function0<*> -> handler()
                is Function1<*, *> -> (handler as (Any?) -> Any?)(event)
                is List<*> -> handler.forEach { invokeHandler(it, event) }
            }
        }
    }
}
