// Stand-in for the framework's page and app types (Page, BaseApp, UniApp, routes, config, hook
// options) and for the app's start: an app registers its App component and a function that fills
// __uniConfig and defines its page routes (registerUniAppEntry); launchUniApp runs it in an
// activity: the app globals, the App component with its launch and show hooks, then the entry
// page (a tab page through initTabBar, else createPage) shown in the activity's content frame.
// When the activity stops and starts again, the app and its current page hide and show.
package io.dcloud.uniapp.framework

import android.app.Activity
import android.widget.FrameLayout
import io.dcloud.uniapp.UniSDKEngine
import io.dcloud.uniapp.appframe.UniAppManager
import io.dcloud.uniapp.appframe.UniAppThemeManager
import io.dcloud.uniapp.framework.extapi.OnLaunchOptions
import io.dcloud.uniapp.framework.extapi.OnShowOptions
import io.dcloud.uniapp.framework.runtime.APP_LAUNCH
import io.dcloud.uniapp.framework.runtime.closePage
import io.dcloud.uniapp.framework.runtime.closeDialogPage
import io.dcloud.uniapp.framework.runtime.getCurrentPage
import io.dcloud.uniapp.framework.runtime.navigatorState
import io.dcloud.uniapp.framework.runtime.showPage
import io.dcloud.uniapp.runtime.UniDialogPage
import io.dcloud.uniapp.runtime.UniNativeApp
import io.dcloud.uniapp.runtime.UniNativePage
import io.dcloud.uniapp.runtime.UniPage
import io.dcloud.uniapp.runtime.UniPageManager
import io.dcloud.uniapp.runtime.UniTabsElement
import io.dcloud.uniapp.ui.component.ViewComponent
import io.dcloud.uniapp.vue.ComponentInternalInstance
import io.dcloud.uniapp.vue.CreateVueComponent
import io.dcloud.uniapp.vue.VueApp
import io.dcloud.uniapp.vue.VueComponent
import io.dcloud.uniapp.vue.createApp
import io.dcloud.uniapp.vue.mount
import io.dcloud.uniapp.vue.onCreated
import io.dcloud.uniapp.vue.shared.ON_HIDE
import io.dcloud.uniapp.vue.shared.ON_LAUNCH
import io.dcloud.uniapp.vue.shared.ON_LOAD
import io.dcloud.uniapp.vue.shared.ON_SHOW
import io.dcloud.uniapp.vue.shared.invokeHook
import io.dcloud.uts.Map
import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSJSONObject

open class OnLoadOptions : Map<String, String?>()
open class OnPageScrollOptions(val scrollTop: Number = 0)
open class OnBackPressOptions(val from: String = "backbutton")
open class OnResizeOptions(val size: Map<String, Any?>? = null)
class TabPageInfo(val page: Page?, val build: Boolean)

class UniPageRoute(val path: String, val component: CreateVueComponent, val style: Map<String, Any> = Map())

/** The app's pages.json as __uniConfig: entry page, global style, tab bar and theme maps. */
class UniConfig {
    var entryPagePath = ""
    var realEntryPagePath = ""
    var conditionUrl = ""
    var globalStyle = Map<String, Any>()
    var tabBar: Map<String, Any?>? = null
    /** theme name ("light", "dark") -> "@key" -> value */
    var themeConfig = Map<String, Any?>()

    /** A deep copy of the tab bar, so that theming it keeps the "@key" values for the next theme. */
    fun getTabBarConfig(): Map<String, Any?>? = tabBar?.let { copy(it) as Map<String, Any?> }

    @Suppress("UNCHECKED_CAST")
    private fun copy(v: Any?): Any? = when (v) {
        is kotlin.collections.Map<*, *> -> Map<String, Any?>().also { m -> v.forEach { (k, x) -> m[k as String] = copy(x) } }
        is List<*> -> UTSArray<Any?>().also { a -> v.forEach { a.add(copy(it)) } }
        else -> v
    }

    fun reset() {
        entryPagePath = ""; realEntryPagePath = ""; conditionUrl = ""
        globalStyle = Map(); tabBar = null; themeConfig = Map()
    }
}

/** What initDocumentExtraData hands to the page component being created. */
class PageDocumentData(
    val nativePage: UniNativePage, val route: UniPageRoute, val path: String, val query: OnLoadOptions,
    val dialogOptions: Map<String, Any?>?, val uniPage: UniDialogPage?,
)
private var pendingPageData: PageDocumentData? = null
fun setPendingPageData(data: PageDocumentData?) { pendingPageData = data }

/** Base of page components: the page's route, native page, query and dialog pages. */
open class Page(ins: ComponentInternalInstance) : VueComponent(ins) {
    private val extra = pendingPageData.also { pendingPageData = null }
    lateinit var `$page`: UniPage
    var `$route`: UniPageRoute? = extra?.route
    var `$nativePage`: UniNativePage? = extra?.nativePage
    var openType: String = ""
    val route: String = extra?.path ?: ""
    val options: OnLoadOptions = extra?.query ?: OnLoadOptions()
    val `$dialogOptions`: Map<String, Any?>? = extra?.dialogOptions
    val `$dialogPages` = UTSArray<UniDialogPage>()
    val `$systemDialogPages` = UTSArray<UniDialogPage>()

    init {
        extra?.nativePage?.vm = this
        extra?.uniPage?.let { `$page` = it; it.setVm(this) }
        // onLoad runs once setup has registered its hooks, before the first render.
        onCreated({ invokeHook(`$`, ON_LOAD, options) }, `$`)
    }

    fun `$setPageStyle`(style: UTSJSONObject) { `$nativePage`?.setPageStyle(style.toMap()) }

    /** Closes this page when it is a dialog page. */
    fun `$close`(options: Map<String, Any?>? = null) { closeDialogPage(this) }
}

open class BaseApp(ins: ComponentInternalInstance) : VueComponent(ins)

/** The app object the app code sees. */
class UniApp(val vueApp: VueApp)

/** The app's declaration: its App component, and what fills __uniConfig and defines the routes. */
object UniAppEntry {
    var appComponent: CreateVueComponent? = null
    var define: () -> Unit = {}
}

fun registerUniAppEntry(appComponent: CreateVueComponent, define: () -> Unit) {
    UniAppEntry.appComponent = appComponent
    UniAppEntry.define = define
}

/** Starts the registered app in the activity's content frame and shows its entry page. */
fun launchUniApp(activity: Activity, screen: FrameLayout) {
    resetUniApp()
    __uniConfig.reset()
    UniAppEntry.define()
    UniSDKEngine.registerUniComponent("tabs", ViewComponent::class.java, UniTabsElement::class.java)
    val pageManager = UniPageManager(screen)
    `$pageManager` = pageManager
    UniAppManager.getCurrentApp().pageManager = pageManager
    `$app` = UniNativeApp()
    UniSDKEngine.getAppHost()?.isActivate = true
    UniAppThemeManager.init()
    val vueApp = createApp(UniAppEntry.appComponent!!)
    initComponents(vueApp)
    initExtApiComponents(vueApp)
    `$uniApp` = UniApp(vueApp)
    `$baseApp` = vueApp.mount(FrameLayout(activity)) as BaseApp
    @Suppress("UNCHECKED_CAST")
    (UniAppEntry.appComponent!!.options.styles as? Map<String, Map<String, Map<String, Any>>>)?.let { loadFontFaceByStyles(it, true) }
    initEntryPagePath(getCurrentApp())
    val app = getBaseApp().`$`
    invokeHook(app, ON_LAUNCH, OnLaunchOptions(__uniConfig.entryPagePath))
    showUniApp()
    useTheme()
    if (!initTabBar()) {
        val path = io.dcloud.uniapp.framework.runtime.getRealPath(__uniConfig.entryPagePath, true)
        val route = io.dcloud.uniapp.framework.runtime.findPageRoute(path)!!
        showPage(createPage(__uniConfig.entryPagePath, route, io.dcloud.uniapp.framework.runtime.parseQuery(__uniConfig.entryPagePath), APP_LAUNCH, Map()), null)
        io.dcloud.uniapp.framework.runtime.handleBeforeEntryPageRoutes()
    }
}

/** The app comes to the foreground: the app's onShow, then the current page's (none at launch). */
fun showUniApp() {
    invokeHook(getBaseApp().`$`, ON_SHOW, OnShowOptions(__uniConfig.entryPagePath))
    getCurrentPage()?.let { invokeHook(it.`$`, ON_SHOW) }
}

/** The app goes to the background: the app's onHide, then the current page's. */
fun hideUniApp() {
    invokeHook(getBaseApp().`$`, ON_HIDE)
    getCurrentPage()?.let { invokeHook(it.`$`, ON_HIDE) }
}

/** Closes what an earlier launch left: pages, tab bar, routes, theme listeners. */
fun resetUniApp() {
    pages.toList().asReversed().forEach { closePage(it) }
    clearPages()
    clearTabBarStatus()
    clearRoutes()
    clearPageId()
    clearHomeDialogPages()
    clearHomeSystemDialogPages()
    clearAppThemeChangeCallbackId()
    UniAppThemeManager.clear()
    navigatorState.reset()
    clearApp()
}
