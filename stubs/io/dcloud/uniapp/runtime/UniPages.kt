// Stand-in for the framework's native page layer: the native app, the page manager that shows
// native pages on the activity's screen (the top page and the dialogs over it are visible), the
// native page with its document, the page objects that getCurrentPages() hands out, the tab-bar
// element, and the page-level events (tab tap, theme change, web-view service message).
package io.dcloud.uniapp.runtime

import android.graphics.Typeface
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.FrameLayout
import io.dcloud.uniapp.appframe.IUniNativePage
import io.dcloud.uniapp.appframe.IUniPageManager
import io.dcloud.uniapp.dom.node.NodeData
import io.dcloud.uniapp.dom.node.PageNode
import io.dcloud.uniapp.framework.OnLoadOptions
import io.dcloud.uniapp.framework.Page
import io.dcloud.uniapp.framework.createNormalPage
import io.dcloud.uniapp.framework.loadFontFaceByStyles
import io.dcloud.uniapp.framework.pages
import io.dcloud.uniapp.interfaces.INodeData
import io.dcloud.uniapp.vue.shared.ON_READY
import io.dcloud.uniapp.vue.shared.invokeHook
import io.dcloud.uts.Map
import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSJSONObject

/** The running native app; no debug launch carries a redirect here. */
open class UniNativeApp {
    fun getRedirectInfo(): Map<String, Any?>? = null
}

open class UniPageEvent(type: String) : UniEvent(type)
class UniTabTapEvent(type: String, val index: Number) : UniEvent(type)
class UniThemeChangeEvent(val theme: String) : UniEvent("onThemeChange")

/** A page's document: the root element of its tree, which makes elements for the page. */
class UniDocument(data: INodeData, pageNode: PageNode) : UniElementImpl(data, pageNode) {
    fun createElement(data: INodeData): UniElementImpl = pageNode.createElement(data)
    fun getRealDomNodeById(id: String): UniElement? = if (this.id == id) this else querySelector("#$id")
}

/** Native pages by id and the screen stack of the activity's content frame. */
open class UniPageManager(val screen: FrameLayout) : IUniPageManager {
    val nativePages = LinkedHashMap<String, UniNativePage>()
    val shown = mutableListOf<UniNativePage>()

    open fun createPage(url: String, id: String, style: kotlin.collections.Map<String, Any?>, options: kotlin.collections.Map<String, Any?>? = null): UniNativePage =
        UniNativePage(this, url, id, style, null).also { nativePages[id] = it }

    open fun createDialogPage(url: String, id: String, style: kotlin.collections.Map<String, Any?>, parent: UniNativePage?, dialogOptions: kotlin.collections.Map<String, Any?>, options: kotlin.collections.Map<String, Any?>): UniNativePage =
        UniNativePage(this, url, id, style, parent).also { nativePages[id] = it }

    /** The page on top: its view is visible, and so is each page under a run of dialogs. */
    internal fun layout() {
        var visible = true
        for (p in shown.asReversed()) {
            p.document.getAndroidView()?.visibility = if (visible) View.VISIBLE else View.GONE
            if (!p.isDialog) visible = false
        }
    }

    override fun getTopPage(includeDialog: Boolean): UniNativePage? =
        if (includeDialog) shown.lastOrNull() else pages.toList().lastOrNull()?.`$nativePage`
    override fun findPageById(pageId: String): Any? = nativePages[pageId]
}

open class UniNativePage(val manager: UniPageManager, val url: String, override val pageId: String, style: kotlin.collections.Map<String, Any?>, val parentPage: UniNativePage?) : IUniNativePage {
    val pageNode = object : PageNode(manager.screen.context, pageId) {
        // a web-view of the page gets the console script on loading
        override fun createElement(data: INodeData): UniElementImpl = super.createElement(data).also {
            if (it is UniWebViewElement) io.dcloud.uniapp.framework.__initWebViewUniConsole(it, url.substringBefore('?'))
        }
    }
    var document = UniDocument(NodeData("root_$pageId", "view"), pageNode)
    /** The page style as given and as last set by `$setPageStyle`. */
    val pageStyle = LinkedHashMap<String, Any?>(style)
    var vm: Page? = null
    val isDialog get() = parentPage != null || url.isEmpty()
    private val fonts = HashMap<String, Typeface?>()

    init {
        setPageStyle(style)
        // A web-view of this page sends its service messages (console, navigation) as a page event.
        pageNode.proxy.pageEventListeners.getOrPut("onWebViewServiceMessage") { mutableListOf() }
            .add { io.dcloud.uniapp.framework.onWebViewServiceMessage(it as UniWebViewServiceMessageEvent) }
    }

    override fun getFonts(): MutableMap<String, Typeface?> = fonts

    fun createDocument(data: NodeData): UniDocument = UniDocument(data, pageNode).also { document = it }

    fun addPageEventListener(type: String, listener: (UniPageEvent) -> Unit) {
        pageNode.proxy.pageEventListeners.getOrPut(type) { mutableListOf() }.add { listener(it as? UniPageEvent ?: UniPageEvent(type)) }
    }

    /** The page is built: a normal page joins the page stack; ready (then callback) follows on the main looper. */
    fun startRender(callback: (() -> Unit)? = null) {
        val vm = vm
        if (vm != null && parentPage == null) {
            pages.push(vm)
            vm.`$page` = createNormalPage(vm)
            @Suppress("UNCHECKED_CAST")
            (vm.`$route`?.component?.options?.styles as? Map<String, Map<String, Map<String, Any>>>)?.let { loadFontFaceByStyles(it, false) }
        }
        Handler(Looper.getMainLooper()).post {
            if (vm != null && !vm.`$`.isUnmounted) invokeHook(vm.`$`, ON_READY)
            callback?.invoke()
        }
    }

    /** Puts the page's view on the screen, over the pages there. */
    fun show(options: Any?) {
        if (document.getAndroidView()?.parent == null) document.attachTo(manager.screen)
        manager.shown.remove(this)
        manager.shown.add(this)
        manager.layout()
    }

    fun close(options: kotlin.collections.Map<String, Any?>?, callback: (() -> Unit)? = null) {
        document.getAndroidView()?.let { (it.parent as? android.view.ViewGroup)?.removeView(it) }
        manager.shown.remove(this)
        manager.nativePages.remove(pageId)
        manager.layout()
        callback?.invoke()
    }

    /** Applies the style: the content background colour shows on the page's view. */
    fun setPageStyle(style: kotlin.collections.Map<String, Any?>) {
        pageStyle.putAll(style)
        val bg = pageStyle["backgroundColorContent"] ?: pageStyle["backgroundColor"]
        if (bg != null) document.setInlineStyle(document.style + ("backgroundColor" to bg))
    }
}

/** A page as the app sees it (getCurrentPages, dialog pages). */
interface UniPage {
    var getParentPage: () -> UniPage?
    var getDialogPages: () -> UTSArray<UniDialogPage>
    fun getVm(): Page?
    fun `get$vm`(): Any? = getVm()
    fun setVm(vm: Page?)
}

interface UniNormalPage : UniPage
interface UniDialogPage : UniPage

abstract class UniPageBase : UniPage {
    private var vm: Page? = null
    var route: String = ""
    var options: OnLoadOptions = OnLoadOptions()
        private set
    override var getParentPage: () -> UniPage? = { null }
    override var getDialogPages: () -> UTSArray<UniDialogPage> = { vm?.`$dialogPages` ?: UTSArray() }
    var `$getSystemDialogPages`: () -> UTSArray<UniDialogPage> = { vm?.`$systemDialogPages` ?: UTSArray() }
    var getElementById: (String) -> UniElement? = { null }
    override fun getVm(): Page? = vm
    override fun setVm(vm: Page?) { this.vm = vm }
    fun `set$vm`(vm: Page?) = setVm(vm)
    fun setOptions(options: OnLoadOptions) { this.options = options }
}

open class UniNormalPageImpl : UniPageBase(), UniNormalPage
open class UniDialogPageImpl : UniPageBase(), UniDialogPage

/**
 * The tab bar: a content area holding the tab pages' views (only the selected one visible) and a
 * row of items. Tapping an item dispatches `tabBarItemTap` with its index.
 */
open class UniTabsElement(data: INodeData, pageNode: PageNode) : UniElementImpl(data, pageNode) {
    val content = pageNode.createElement("view")
    val bar = pageNode.createElement("view")
    val border = pageNode.createElement("view")
    val items = mutableListOf<UniElementImpl>()
    /** The bar's style (colours, borderStyle) and its items' settings as last set. */
    val tabBarStyle = LinkedHashMap<String, Any?>()
    val itemConfigs = mutableListOf<MutableMap<String, Any?>>()
    private val tabPages = LinkedHashMap<String, UniNativePage>()
    var selectedIndex = -1

    @Suppress("UNCHECKED_CAST")
    fun initTabBar(config: kotlin.collections.Map<String, Any?>) {
        listOf(content, border, bar).forEach { appendChild(it) }
        bar.setInlineStyle(mapOf("flexDirection" to "row"))
        (config["list"] as? List<kotlin.collections.Map<String, Any?>>)?.forEachIndexed { i, item ->
            val el = pageNode.createElement("text")
            el.addEventListener<UniEvent>("click") { dispatchEvent(UniTabTapEvent("tabBarItemTap", i)) }
            bar.appendChild(el)
            items.add(el)
            itemConfigs.add(LinkedHashMap(item))
        }
        setTabBarStyle(config.filterValues { it is String })
    }

    fun setTabBarItem(item: kotlin.collections.Map<String, Any?>) {
        val i = (item["index"] as Number).toInt()
        itemConfigs.getOrNull(i)?.putAll(item)
        refresh()
    }

    fun setTabBarStyle(style: kotlin.collections.Map<String, Any?>) {
        tabBarStyle.putAll(style)
        refresh()
    }

    /** Puts the tab page's view into the content area. */
    fun appendItem(pageId: String) {
        val page = io.dcloud.uniapp.framework.`$pageManager`?.nativePages?.get(pageId) ?: return
        page.manager.shown.remove(page)
        tabPages[pageId] = page
        content.appendChild(page.document)
    }

    fun switchSelect(pageId: String, index: Int) {
        selectedIndex = index
        tabPages.forEach { (id, p) -> p.document.getAndroidView()?.visibility = if (id == pageId) View.VISIBLE else View.GONE }
        refresh()
    }

    private fun refresh() {
        bar.setInlineStyle(mapOf("flexDirection" to "row", "backgroundColor" to tabBarStyle["backgroundColor"]))
        border.setInlineStyle(mapOf("height" to 1, "backgroundColor" to tabBarStyle["borderStyle"]))
        items.forEachIndexed { i, el ->
            el.setText(itemConfigs[i]["text"]?.toString() ?: "")
            el.setInlineStyle(mapOf("color" to tabBarStyle[if (i == selectedIndex) "selectedColor" else "color"]))
        }
    }
}
