package io.dcloud.uniapp.framework

import android.content.res.Configuration
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import io.dcloud.uniapp.UniAppActivity
import io.dcloud.uniapp.UniSDKEngine
import io.dcloud.uniapp.appframe.UniAppThemeManager
import io.dcloud.uniapp.extapi.navigateBack
import io.dcloud.uniapp.extapi.navigateTo
import io.dcloud.uniapp.extapi.openDialogPage
import io.dcloud.uniapp.extapi.reLaunch
import io.dcloud.uniapp.extapi.redirectTo
import io.dcloud.uniapp.extapi.switchTab
import io.dcloud.uniapp.framework.extapi.NavigateToOptions
import io.dcloud.uniapp.framework.extapi.OnLaunchOptions
import io.dcloud.uniapp.framework.extapi.OnShowOptions
import io.dcloud.uniapp.framework.extapi.OpenDialogPageOptions
import io.dcloud.uniapp.framework.extapi.ReLaunchOptions
import io.dcloud.uniapp.framework.extapi.RedirectToOptions
import io.dcloud.uniapp.framework.extapi.SwitchTabOptions
import io.dcloud.uniapp.framework.runtime.addAfterRouteHook
import io.dcloud.uniapp.framework.runtime.addBeforeRouteHook
import io.dcloud.uniapp.runtime.UniTabsElement
import io.dcloud.uniapp.runtime.UniWebViewServiceMessageEvent
import io.dcloud.uniapp.vue.ComponentInternalInstance
import io.dcloud.uniapp.vue.CreateVueComponent
import io.dcloud.uniapp.vue.VueComponentOptions
import io.dcloud.uniapp.vue._cE
import io.dcloud.uts.Map
import io.dcloud.uts.UTSJSONObject
import io.dcloud.uts._uA
import io.dcloud.uts._uM
import kotlin.concurrent.thread
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

val log = mutableListOf<String>()
var keepOnBack = false

open class TestPage(ins: ComponentInternalInstance, val name: String) : Page(ins) {
    init {
        onLoad({ q: OnLoadOptions -> log.add("$name.load" + (q["x"]?.let { "($it)" } ?: "")) }, ins)
        onShow(fun() { log.add("$name.show") }, ins)
        onReady(fun() { log.add("$name.ready") }, ins)
        onHide(fun() { log.add("$name.hide") }, ins)
        onUnload(fun() { log.add("$name.unload") }, ins)
        onBackPress(fun(_: OnBackPressOptions): Boolean = keepOnBack && name == "B", ins)
    }
    override fun `$render`(): Any? = _cE("view", null, _uA(_cE("text", _uM("style" to _uM("fontFamily" to "pageFont")), name)))
}

class TestApp(ins: ComponentInternalInstance) : BaseApp(ins) {
    init {
        onLaunch(fun(_: OnLaunchOptions) { log.add("app.launch") }, ins)
        onAppShow(fun(_: OnShowOptions) { log.add("app.show") }, ins)
        onAppHide(fun() { log.add("app.hide") }, ins)
    }
}

fun page(name: String, styles: kotlin.collections.Map<String, Any?> = _uM()) = CreateVueComponent(TestPage::class.java, {
    VueComponentOptions(name, true, null, true, "page", _uM(), _uM(), _uA(), _uM(), _uM(), styles)
}, { i, _ -> TestPage(i, name) })

val AppClass = CreateVueComponent(TestApp::class.java, {
    VueComponentOptions("App", true, null, true, "app", _uM(), _uM(), _uA(), _uM(), _uM(), _uM())
}, { i, _ -> TestApp(i) })

val fontStyles = _uM<String, Any?>("@FONT-FACE" to _uM("0" to _uM("fontFamily" to "pageFont", "src" to "url(\"data:font/ttf;base64,Zm9udA==\")")))

@RunWith(RobolectricTestRunner::class)
class FrameworkTest {
    private fun launch(tabBar: Map<String, Any?>? = null, entry: String = "pages/a") = run {
        resetUniApp()
        log.clear(); keepOnBack = false
        registerUniAppEntry(AppClass) {
            __uniConfig.entryPagePath = entry
            __uniConfig.globalStyle = _uM("backgroundColorContent" to "@bg")
            __uniConfig.themeConfig = _uM("light" to _uM("bg" to "#ffffff", "tabBg" to "#eeeeee"), "dark" to _uM("bg" to "#000000", "tabBg" to "#111111"))
            __uniConfig.tabBar = tabBar
            for (n in listOf("A", "B", "C", "D", "T")) definePageRoute(UniPageRoute("pages/" + n.lowercase(), page(n, if (n == "C") fontStyles else _uM())))
        }
        Robolectric.buildActivity(UniAppActivity::class.java).setup().also { controller = it }.get().also { idle() }
    }
    private lateinit var controller: ActivityController<UniAppActivity>

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun texts(v: View): List<String> = if (v.visibility != View.VISIBLE) emptyList() else when (v) {
        is TextView -> listOf(v.text.toString())
        is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
    }

    private fun screen(a: UniAppActivity) = texts(a.window.decorView)
    private fun stack() = getCurrentPages().map { it.getVm()!!.route }.toList()

    private fun tabs() = _uM<String, Any?>("color" to "#7a7e83", "selectedColor" to "#007aff", "backgroundColor" to "@tabBg", "borderStyle" to "white",
        "list" to _uA(_uM("pagePath" to "pages/a", "text" to "tabA"), _uM("pagePath" to "pages/t", "text" to "tabT")))

    @Test
    fun theAppAndItsPageHideInTheBackgroundAndShowAgain() {
        launch()
        navigateTo(NavigateToOptions("/pages/b")); idle()
        log.clear()
        controller.pause().stop()
        assertEquals(listOf("app.hide", "B.hide"), log)
        log.clear()
        controller.restart().resume()
        assertEquals(listOf("app.show", "B.show"), log)
    }

    @Test
    fun lifecycleHooksAndNavigation() {
        val a = launch()
        addBeforeRouteHook { log.add("before:$it") }
        addAfterRouteHook { log.add("after:$it") }
        assertEquals(listOf("app.launch", "app.show", "A.load", "A.show", "A.ready"), log)
        log.clear()
        navigateTo(NavigateToOptions("/pages/b?x=1")); idle()
        assertEquals(listOf("before:navigateTo", "B.load(1)", "A.hide", "B.show", "after:navigateTo", "B.ready"), log)
        assertEquals(listOf("pages/a", "pages/b"), stack())
        assertEquals(listOf("B"), screen(a))
        log.clear()
        redirectTo(RedirectToOptions("pages/c")); idle()
        assertEquals(listOf("before:redirectTo", "C.load", "B.unload", "C.show", "after:redirectTo", "C.ready"), log)
        assertEquals(listOf("pages/a", "pages/c"), stack())
        log.clear()
        a.onBackPressed()
        assertEquals(listOf("before:navigateBack", "C.unload", "A.show", "after:navigateBack"), log)
        assertEquals(listOf("A"), screen(a))
        var err = ""
        navigateTo(NavigateToOptions("pages/none", fail = { err = it.errMsg }))
        assertTrue(err, err.contains("not found"))
        reLaunch(ReLaunchOptions("pages/b")); idle()
        assertEquals(listOf("pages/b"), stack())
        assertEquals(listOf("B"), screen(a))
        a.onBackPressed()
        assertTrue(a.isFinishing)
    }

    @Test
    fun aVaporPageOpensAndADispatchToAMissingAncestorEnds() {
        launch()
        definePageRoute(UniPageRoute("pages/v", CreateVueComponent(TestPage::class.java, {
            VueComponentOptions("V", true, fun(_: Any?): Any? = _uA<Any>(), true, "page", _uM(), _uM(), _uA(), _uM(), _uM(), _uM()).apply { vapor = true }
        }, { i, _ -> TestPage(i, "V") })))
        navigateTo(NavigateToOptions("/pages/v")); idle()
        assertEquals(listOf("pages/a", "pages/v"), stack())
        val dispatch = thread(isDaemon = true) { `$dispatch`(getCurrentPage()!!, "Missing", "x") }
        dispatch.join(5000)
        assertFalse(dispatch.isAlive)
    }

    @Test
    fun backPressHookKeepsThePageAndLastPageBackPressGoesToTheApp() {
        val a = launch()
        navigateTo(NavigateToOptions("pages/b"))
        keepOnBack = true
        a.onBackPressed()
        assertEquals(listOf("pages/a", "pages/b"), stack())
        keepOnBack = false
        a.onBackPressed()
        onLastPageBackPress(fun() { log.add("app.lastBack") }, getBaseApp().`$`)
        a.onBackPressed()
        assertEquals("app.lastBack", log.last())
        assertTrue(!a.isFinishing)
    }

    @Test
    fun navigationBarAutoBackButtonCases() {
        launch()
        fun autoBack() = getCurrentPage()!!.`$nativePage`!!.pageStyle[KEY_NAVIGATION_BAR_AUTO_BACK_BUTTON]
        assertEquals(false, autoBack())
        navigateTo(NavigateToOptions("pages/b"))
        assertEquals(null, autoBack())
        redirectTo(RedirectToOptions("pages/c"))
        assertEquals(null, autoBack())
        navigateBack()
        redirectTo(RedirectToOptions("pages/d"))
        assertEquals(false, autoBack())
    }

    private fun getCurrentPage() = io.dcloud.uniapp.framework.runtime.getCurrentPage()

    @Test
    fun tabBarShowsTabsAndSwitches() {
        val a = launch(tabs())
        assertEquals(listOf("A", "tabA", "tabT"), screen(a))
        val bar = getTabBar() as UniTabsElement
        assertEquals("rgba(255, 255, 255, 0.33)", bar.tabBarStyle["borderStyle"])
        log.clear()
        bar.items[1].dispatchEvent(io.dcloud.uniapp.runtime.UniPointerEvent("click"))
        assertEquals(listOf("T.load", "A.hide", "T.show"), log)
        assertEquals(listOf("T", "tabA", "tabT"), screen(a))
        navigateTo(NavigateToOptions("pages/b"))
        assertEquals(listOf("pages/t", "pages/b"), stack())
        var err = ""
        navigateTo(NavigateToOptions("pages/a", fail = { err = it.errMsg }))
        assertTrue(err, err.contains("tabbar"))
        switchTab(SwitchTabOptions("pages/a"))
        // the page list restarts at the latest tab page
        assertEquals(listOf("pages/a"), stack())
        assertEquals(listOf("A", "tabA", "tabT"), screen(a))
        // borderColor wins; an unknown borderStyle falls back to black
        val c1 = _uM<String, Any?>("borderColor" to "#ff0000", "borderStyle" to "white").also { fixBorderStyle(it) }
        val c2 = _uM<String, Any?>("borderStyle" to "red").also { fixBorderStyle(it) }
        assertEquals("#ff0000", c1["borderStyle"])
        assertEquals("rgba(0, 0, 0, 0.33)", c2["borderStyle"])
    }

    @Test
    fun dialogPageBackAndParentHideShow() {
        val a = launch()
        log.clear()
        openDialogPage(OpenDialogPageOptions("pages/d", triggerParentHide = true))
        assertEquals(listOf("D.load", "D.show", "A.hide"), log)
        assertEquals(listOf("A", "D"), screen(a))
        log.clear()
        a.onBackPressed()
        assertEquals(listOf("A.show", "D.unload"), log)
        assertEquals(listOf("pages/a"), stack())
        assertEquals(0, getCurrentPages()[0].getDialogPages().size)
        openDialogPage(OpenDialogPageOptions("pages/b"))
        keepOnBack = true
        a.onBackPressed()
        assertEquals(1, getCurrentPages()[0].getDialogPages().size)
    }

    @Test
    fun appThemeRestylesPagesAndTabBar() {
        launch(tabs())
        val native = getCurrentPage()!!.`$nativePage`!!
        val bar = getTabBar() as UniTabsElement
        assertEquals("#ffffff", native.pageStyle["backgroundColorContent"])
        assertEquals("#eeeeee", bar.tabBarStyle["backgroundColor"])
        UniAppThemeManager.setAppTheme("dark")
        assertEquals("#000000", native.pageStyle["backgroundColorContent"])
        assertEquals("#111111", bar.tabBarStyle["backgroundColor"])
        UniAppThemeManager.setAppTheme("auto")
        assertEquals("#ffffff", native.pageStyle["backgroundColorContent"])
        // auto follows the OS theme
        val night = Configuration(UniSDKEngine.getApplication().resources.configuration).apply { uiMode = Configuration.UI_MODE_NIGHT_YES }
        io.dcloud.uniapp.sdk.UniAppXApplication.onConfigurationChanged(night)
        assertEquals("#000000", native.pageStyle["backgroundColorContent"])
    }

    @Test
    fun fontFaceStylesLoadThroughTypeFaceUtil() {
        val a = launch()
        navigateTo(NavigateToOptions("pages/c"))
        assertTrue(getCurrentPage()!!.`$nativePage`!!.getFonts().containsKey("pageFont"))
        // the page's text, there before its page font loaded, draws with it once it has
        idle()
        fun find(v: View): TextView? = if (v is TextView && v.isShown && v.text.toString() == "C") v
            else (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
        val text = find(a.window.decorView)!!
        assertEquals("pageFont", shadowOf(text.typeface).fontDescription.familyName)
    }

    @Test
    fun webViewServiceMessagesNavigateAndConsoleForwards() {
        launch()
        fun message(name: String, arg: Any?) = UniWebViewServiceMessageEvent("onWebViewServiceMessage",
            UTSJSONObject(_uM("args" to _uM("data" to _uM("name" to name, "arg" to arg)))))
        val logs = mutableListOf<String>()
        __registerWebViewUniConsole({ "console.log()" }, { logs.add(it) })
        onWebViewServiceMessage(message("navigateTo", _uM("url" to "/pages/b")))
        assertEquals(listOf("pages/a", "pages/b"), stack())
        onWebViewServiceMessage(message("redirectTo", _uM("url" to "/pages/c")))
        assertEquals(listOf("pages/a", "pages/c"), stack())
        onWebViewServiceMessage(message("navigateBack", _uM<String, Any?>()))
        assertEquals(listOf("pages/a"), stack())
        onWebViewServiceMessage(message("console", "hello"))
        assertEquals(listOf("hello"), logs)
    }
}
