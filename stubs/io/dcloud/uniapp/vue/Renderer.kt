// Stand-in for the framework's vnodes and renderer (io.dcloud.uniapp.vue).
//
// Mount API: `createApp(Component).mount(viewGroup)` (e.g. an Activity's content view) builds a
// page node for the view group's context, a root `view` element filling it, renders the component
// into it and returns the component's public object. `render(container, vnode, rootElement)`
// renders a vnode (made with createVNode) into an element, patching what was rendered there
// before; a null vnode unmounts it.
//
// The renderer patches vnodes into the element tree: elements (`_cE`), components (`_cV`),
// fragments (start/end placeholder elements) and comments (placeholders). Children are matched by
// key, or by position when unkeyed, and moved to their new places; unmatched ones are unmounted.
// Each component renders inside a ReactiveEffect: a change of state its render read queues a
// re-render of that component for the next flush on the main looper. Mounted hooks run after the
// whole patch, children first.
package io.dcloud.uniapp.vue

import android.view.ViewGroup
import io.dcloud.uniapp.dom.node.PageNode
import io.dcloud.uniapp.runtime.UniElement
import io.dcloud.uniapp.runtime.UniElementImpl
import io.dcloud.uniapp.runtime.UniEvent
import io.dcloud.uniapp.vue.shared._nC
import io.dcloud.uniapp.vue.shared._nS
import io.dcloud.uniapp.vue.shared.callFunction
import io.dcloud.uniapp.vue.shared.camelize
import io.dcloud.uniapp.vue.shared.invokeHook
import io.dcloud.uts.Map
import io.dcloud.uts.UTSArray
import java.util.Collections
import java.util.IdentityHashMap
import java.util.WeakHashMap

object Fragment
object Comment

open class VNode(val type: Any, val props: kotlin.collections.Map<String, Any?>?, val children: Any?) {
    val key: Any? get() = props?.get("key")
    var el: UniElementImpl? = null
    /** The end placeholder of a fragment. */
    var anchor: UniElementImpl? = null
    var component: ComponentInternalInstance? = null
    var renderer: String? = null
    var appContext: AppContext? = null
    /** The component whose render made this vnode: its styles apply to the element. */
    internal val owner: ComponentInternalInstance? = currentRendering
    internal var sheets: List<kotlin.collections.Map<String, Any?>>? = null
}

private var currentRendering: ComponentInternalInstance? = null

fun _cE(type: Any, props: kotlin.collections.Map<String, Any?>? = null, children: Any? = null, patchFlag: Int = 0, dynamicProps: List<String>? = null): VNode =
    VNode(type, props, children)

/** A component vnode; a name is looked up among the app's registered components. */
fun _cV(type: Any, props: kotlin.collections.Map<String, Any?>? = null, children: Any? = null, patchFlag: Int = 0, dynamicProps: List<String>? = null): VNode =
    VNode((type as? String)?.let { currentRendering?.appContext?.components?.get(it) } ?: type, props, children)

fun createVNode(type: Any, props: kotlin.collections.Map<String, Any?>? = null, children: Any? = null): VNode = _cV(type, props, children)

fun _cC(text: String = "", asBlock: Boolean = false): VNode = VNode(Comment, null, text)

fun resolveEasyComponent(name: String, component: Any? = null): Any = component ?: name

object RenderHelpers {
    fun <T> renderList(source: List<T>?, render: (T, Number, Number, Any?) -> Any?): UTSArray<Any?> {
        val out = UTSArray<Any?>()
        source?.forEachIndexed { i, item -> out.add(render(item, i, i, null)) }
        return out
    }
}

/** The slot's content as a fragment (empty when the slot is not given). */
fun renderSlot(slots: kotlin.collections.Map<String, Any?>, name: String, props: kotlin.collections.Map<String, Any?>? = null): VNode {
    val content = slots[name]?.let { callFunction(it, listOf(props)) }
    return VNode(Fragment, null, if (content is List<*>) content else listOfNotNull(content))
}

/** The handler run after the modifiers: `stop` halts bubbling, `prevent` cancels the default. */
fun withModifiers(fn: Any, modifiers: List<String>): (UniEvent) -> Unit = { e ->
    if ("stop" in modifiers) e.stopPropagation()
    if ("prevent" in modifiers) e.preventDefault()
    UniElementImpl.invokeHandler(fn, e)
}

@Suppress("UNCHECKED_CAST")
fun <T> _nCS(styles: List<T>): T {
    if (styles.size == 1) return styles[0]
    val out = Map<String, Any?>()
    styles.forEach { out.putAll(it as kotlin.collections.Map<String, Any?>) }
    return out as T
}

fun _nP(props: Map<String, Map<String, Any?>>): Map<String, Map<String, Any?>> = props

fun <V> _pS(declarations: Map<String, V>): Map<String, Map<String, V>> = io.dcloud.uts._uM("" to declarations)

// ---- mount ----

private val rendered = WeakHashMap<UniElementImpl, VNode>()

/** Renders vnode into rootElement (patching what is there), or unmounts it when vnode is null. */
fun render(container: Any?, vnode: VNode?, rootElement: UniElement) = runPatch {
    val root = rootElement as UniElementImpl
    val prev = rendered[root]
    if (vnode == null) {
        prev?.let { unmount(it) }
        rendered.remove(root)
    } else {
        patch(prev, vnode, root, null, null)
        rendered[root] = vnode
    }
}

/** Mounts the app's root component into the view group and returns its public object. */
fun VueApp.mount(container: ViewGroup): VueComponent {
    val root = PageNode(container.context).createElement("view")
    root.attachTo(container)
    val vnode = createVNode(rootComponent!!)
    vnode.appContext = appContext
    render(null, vnode, root)
    return vnode.component!!.proxy!!
}

// ---- patch ----

private var patchDepth = 0
private val postHooks = mutableListOf<() -> Unit>()

internal fun runPatch(block: () -> Unit) {
    patchDepth++
    try { block() } finally { patchDepth-- }
    if (patchDepth == 0) while (postHooks.isNotEmpty()) postHooks.removeAt(0)()
}

private fun sameType(a: VNode, b: VNode) = a.type == b.type && a.key == b.key

@Suppress("UNCHECKED_CAST")
private fun childList(v: VNode): List<VNode> = (v.children as? List<*>)?.flatMap { c ->
    when (c) {
        is VNode -> listOf(c)
        is List<*> -> c.filterIsInstance<VNode>()
        else -> emptyList()
    }
} ?: emptyList()

internal fun firstHost(v: VNode): UniElementImpl? = if (v.type is CreateVueComponent) v.component?.subTree?.let { firstHost(it) } else v.el
private fun lastHost(v: VNode): UniElementImpl? = when {
    v.type is CreateVueComponent -> v.component?.subTree?.let { lastHost(it) }
    v.type === Fragment -> v.anchor
    else -> v.el
}
private fun nextHost(v: VNode) = lastHost(v)?.nextSibling
private fun hostNodes(v: VNode): List<UniElementImpl> = when {
    v.type is CreateVueComponent -> v.component?.subTree?.let { hostNodes(it) } ?: emptyList()
    v.type === Fragment -> listOfNotNull(v.el) + childList(v).flatMap { hostNodes(it) } + listOfNotNull(v.anchor)
    else -> listOfNotNull(v.el)
}

internal fun patch(n1: VNode?, n2: VNode, container: UniElementImpl, anchor: UniElementImpl?, parent: ComponentInternalInstance?) {
    var old = n1
    var at = anchor
    if (old != null && !sameType(old, n2)) {
        at = nextHost(old)
        unmount(old)
        old = null
    }
    val type = n2.type
    when {
        type === Comment -> n2.el = old?.el ?: container.pageNode.createElement(UniElementImpl.COMMENT).also { container.insertBefore(it, at) }
        type === Fragment -> {
            if (old == null) {
                n2.el = container.pageNode.createElement(UniElementImpl.COMMENT).also { container.insertBefore(it, at) }
                n2.anchor = container.pageNode.createElement(UniElementImpl.COMMENT).also { container.insertBefore(it, at) }
                patchList(emptyList(), childList(n2), container, n2.anchor, parent)
            } else {
                n2.el = old.el; n2.anchor = old.anchor
                patchList(childList(old), childList(n2), container, n2.anchor, parent)
            }
        }
        type is CreateVueComponent -> if (old == null) mountComponent(n2, container, at, parent) else updateComponent(old, n2)
        else -> {
            val el = old?.el ?: container.pageNode.createElement(type.toString())
            n2.el = el
            el.styleSheets = n2.sheets ?: listOfNotNull(n2.owner?.options?.styles)
            patchProps(el, old?.props, n2.props)
            val text = n2.children as? String
            if (text != null || old?.children is String) el.setText(text ?: "")
            patchList(old?.let { childList(it) } ?: emptyList(), childList(n2), el, null, parent)
            if (old == null) container.insertBefore(el, at)
        }
    }
    if (old?.props?.get("ref") != n2.props?.get("ref")) old?.let { setRef(it, null) }
    setRef(n2, n2.component?.proxy ?: firstHost(n2))
}

private fun patchList(old: List<VNode>, new: List<VNode>, container: UniElementImpl, end: UniElementImpl?, parent: ComponentInternalInstance?) {
    val used = Collections.newSetFromMap(IdentityHashMap<VNode, Boolean>())
    val keyed = old.filter { it.key != null }.associateBy { it.key }
    val matches = new.mapIndexed { i, c ->
        val m = if (c.key != null) keyed[c.key] else old.getOrNull(i)?.takeIf { it.key == null }
        m?.takeIf { sameType(it, c) && used.add(it) }
    }
    old.filter { it !in used }.forEach { unmount(it) }
    // matched nodes move into their new order (from the end); then all are patched in page order,
    // a new one mounted before the next matched one
    var anchor = end
    val anchors = arrayOfNulls<UniElementImpl>(new.size)
    for (i in new.indices.reversed()) {
        anchors[i] = anchor
        val m = matches[i] ?: continue
        if (nextHost(m) !== anchor) hostNodes(m).forEach { container.insertBefore(it, anchor) }
        anchor = firstHost(m) ?: anchor
    }
    for (i in new.indices) patch(matches[i], new[i], container, anchors[i], parent)
}

private fun isOn(key: String) = key.length > 2 && key.startsWith("on") && key[2].isUpperCase()

private fun patchProps(el: UniElementImpl, old: kotlin.collections.Map<String, Any?>?, new: kotlin.collections.Map<String, Any?>?) {
    val next = new ?: emptyMap()
    for ((k, v) in next) if (old == null || isOn(k) || old[k] != v || !old.containsKey(k)) setProp(el, k, v)
    old?.keys?.filter { it !in next }?.forEach { setProp(el, it, null) }
}

/** Sets a prop on the element; an attribute name is camel-cased here, once for every element. */
private fun setProp(el: UniElementImpl, key: String, value: Any?) {
    when {
        key == "key" || key == "ref" || key == "ref_key" || key == "ref_for" -> {}
        key == "class" -> el.setClass(_nC(value))
        key == "style" -> el.setInlineStyle(_nS(value))
        isOn(key) -> el.setVNodeListener(key.substring(2).replaceFirstChar { it.lowercase() }, value)
        else -> el.setAttribute(camelize(key), value)
    }
}

@Suppress("UNCHECKED_CAST")
private fun setRef(v: VNode, value: Any?) {
    when (val r = v.props?.get("ref")) {
        is Ref<*> -> (r as Ref<Any?>).value = value
    }
}

private fun unmount(v: VNode) {
    setRef(v, null)
    val ins = v.component
    when {
        ins != null -> {
            invokeHook(ins, LIFECYCLE_HOOKS_BEFORE_UNMOUNT)
            ins.effect?.stop()
            ins.stops.forEach { it() }
            ins.subTree?.let { unmount(it) }
            ins.isUnmounted = true
            postHooks.add { invokeHook(ins, LIFECYCLE_HOOKS_UNMOUNTED) }
        }
        v.type === Fragment -> {
            childList(v).forEach { unmount(it) }
            listOfNotNull(v.el, v.anchor).forEach { it.parent?.removeChild(it) }
        }
        else -> {
            childList(v).forEach { unmount(it) }
            v.el?.let { it.parent?.removeChild(it) }
        }
    }
}

// ---- components ----

private fun propDefault(decl: Any?): Any? {
    val d = decl as? kotlin.collections.Map<*, *> ?: return null
    if (d.containsKey("default")) {
        val v = d["default"]
        return if (v is Function0<*> && d["type"] != "Function") v() else v
    }
    return if (d["type"] == "Boolean") false else null
}

/** Splits the vnode's props into declared props (camelCase, with defaults) and fallthrough attrs. */
private fun resolveProps(ins: ComponentInternalInstance, raw: kotlin.collections.Map<String, Any?>?): Boolean {
    val decl = ins.options?.props ?: emptyMap()
    val emits = ins.options?.emits?.keys?.map { camelize(it) } ?: emptyList()
    val attrs = LinkedHashMap<String, Any?>()
    val given = HashSet<String>()
    for ((k, v) in raw ?: emptyMap()) {
        if (k == "key" || k == "ref" || k == "ref_key" || k == "ref_for") continue
        val name = camelize(k)
        when {
            decl.containsKey(name) -> { ins.props[name] = v; given.add(name) }
            isOn(k) && k.substring(2).replaceFirstChar { it.lowercase() } in emits -> {}
            else -> attrs[k] = v
        }
    }
    for ((k, d) in decl) if (k !in given && (!ins.props.has(k) || ins.isMounted)) ins.props[k] = propDefault(d)
    val changed = attrs != ins.attrs
    ins.attrs = attrs
    return changed
}

private fun mountComponent(vnode: VNode, container: UniElementImpl, anchor: UniElementImpl?, parent: ComponentInternalInstance?) {
    val type = vnode.type as CreateVueComponent
    // a child component's @FONT-FACE rules load into the app's fonts (the app's and a page's load at launch and page start)
    @Suppress("UNCHECKED_CAST")
    (type.options.styles as? io.dcloud.uts.Map<String, io.dcloud.uts.Map<String, io.dcloud.uts.Map<String, Any>>>)
        ?.takeIf { parent != null && it.containsKey("@FONT-FACE") }?.let { io.dcloud.uniapp.framework.loadFontFaceByStyles(it, true) }
    val ins = ComponentInternalInstance()
    ins.type = type
    ins.parent = parent
    ins.root = parent?.root ?: ins
    ins.appContext = vnode.appContext ?: parent?.appContext
    ins.vnode = vnode
    vnode.component = ins
    resolveProps(ins, vnode.props)
    @Suppress("UNCHECKED_CAST")
    ins.slots = vnode.children as? kotlin.collections.Map<String, Any?> ?: emptyMap()
    val prev = currentInstance
    currentInstance = ins
    try {
        val proxy = type.createInstance(ins, vnode.renderer)
        proxy.data().forEach { (k, v) -> ins.data.raw[k] = v }
        val result = type.options.setup?.let { callFunction(it, listOf(proxy)) }
        @Suppress("UNCHECKED_CAST")
        ins.render = result as? () -> Any? ?: { proxy.`$render`() }
    } finally {
        currentInstance = prev
    }
    invokeHook(ins, LIFECYCLE_HOOKS_CREATED)
    ins.effect = ReactiveEffect({ updateComponentTree(ins, container, anchor) }) {
        ins.dirty = true
        queueJob(ins.job)
    }
    ins.effect!!.run()
}

private fun updateComponent(old: VNode, n2: VNode) {
    val ins = old.component!!
    n2.component = ins
    ins.vnode = n2
    val attrsChanged = resolveProps(ins, n2.props)
    @Suppress("UNCHECKED_CAST")
    ins.slots = n2.children as? kotlin.collections.Map<String, Any?> ?: emptyMap()
    if (ins.dirty || attrsChanged || n2.children != null) ins.effect?.run()
}

private fun renderRoot(ins: ComponentInternalInstance): VNode {
    val prev = currentRendering
    currentRendering = ins
    val result = try { ins.render!!() } finally { currentRendering = prev }
    var tree = when (result) {
        is VNode -> result
        is List<*> -> VNode(Fragment, null, result)
        else -> VNode(Comment, null, "")
    }
    if (ins.attrs.isNotEmpty() && ins.options?.inheritAttrs != false && tree.type is String) {
        val merged = LinkedHashMap(tree.props ?: emptyMap())
        for ((k, v) in ins.attrs) merged[k] = when (k) {
            "class" -> _nC(listOf(merged[k], v))
            "style" -> _nS(listOf(merged[k], v))
            else -> v
        }
        tree = VNode(tree.type, merged, tree.children)
    }
    // A root element also takes the rules of the parent that renders it (its classes may come from there).
    tree.sheets = listOfNotNull(ins.parent?.options?.styles, ins.options?.styles)
    return tree
}

private fun updateComponentTree(ins: ComponentInternalInstance, container: UniElementImpl, anchor: UniElementImpl?) {
    ins.dirty = false
    val next = renderRoot(ins)
    val prev = ins.subTree
    if (prev == null) {
        invokeHook(ins, LIFECYCLE_HOOKS_BEFORE_MOUNT)
        patch(null, next, container, anchor, ins)
        ins.subTree = next
        ins.vnode?.el = firstHost(next)
        ins.isMounted = true
        postHooks.add { invokeHook(ins, LIFECYCLE_HOOKS_MOUNTED) }
    } else {
        val host = firstHost(prev)?.parent ?: container
        patch(prev, next, host, nextHost(prev), ins)
        ins.subTree = next
        ins.vnode?.el = firstHost(next)
    }
}
