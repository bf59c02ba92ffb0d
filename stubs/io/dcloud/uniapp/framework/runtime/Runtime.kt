// Stand-in for the framework's routing runtime: open types, the route registry lookup, paths and
// queries, route hooks around each navigation (before hooks, the change, after hooks), the
// navigation lock, navigations queued until the entry page exists, page show/close with their
// lifecycle hooks, dialog pages, and the back button (dialog, page onBackPress, back, last page).
package io.dcloud.uniapp.framework.runtime

import io.dcloud.uniapp.framework.OnBackPressOptions
import io.dcloud.uniapp.framework.OnLoadOptions
import io.dcloud.uniapp.framework.Page
import io.dcloud.uniapp.framework.UniPageRoute
import io.dcloud.uniapp.framework.__uniRoutes
import io.dcloud.uniapp.framework.dialogPageTriggerParentShow
import io.dcloud.uniapp.framework.getAppVm
import io.dcloud.uniapp.framework.getCurrentBasePages
import io.dcloud.uniapp.framework.handleDialogPageBack
import io.dcloud.uniapp.framework.pages
import io.dcloud.uniapp.framework.removePage
import io.dcloud.uniapp.framework.removeTabBarPage
import io.dcloud.uniapp.framework.systemRoutes
import io.dcloud.uniapp.vue.CreateVueComponent
import io.dcloud.uniapp.vue.render
import io.dcloud.uniapp.vue.shared.ON_BACK_PRESS
import io.dcloud.uniapp.vue.shared.ON_HIDE
import io.dcloud.uniapp.vue.shared.ON_LAST_PAGE_BACK_PRESS
import io.dcloud.uniapp.vue.shared.ON_SHOW
import io.dcloud.uniapp.vue.shared.ON_UNLOAD
import io.dcloud.uniapp.vue.shared.callFunction
import io.dcloud.uniapp.vue.shared.invokeHook
import io.dcloud.uts.Map

const val APP_LAUNCH = "appLaunch"
const val NAVIGATE_TO = "navigateTo"
const val NAVIGATE_BACK = "navigateBack"
const val REDIRECT_TO = "redirectTo"
const val RE_LAUNCH = "reLaunch"
const val SWITCH_TAB = "switchTab"
const val OPEN_DIALOG_PAGE = "openDialogPage"

/** Route hooks (type -> Unit); cleared with the routes. */
object navigatorState {
    val beforeRouteHooks = mutableListOf<(String) -> Unit>()
    val afterRouteHooks = mutableListOf<(String) -> Unit>()
    var entryPageReady = false
    val beforeEntryPageRoutes = mutableListOf<() -> Unit>()
    fun reset() { clearRouteHooks(); entryPageReady = false; beforeEntryPageRoutes.clear() }
}

fun addBeforeRouteHook(hook: (type: String) -> Unit) { navigatorState.beforeRouteHooks.add(hook) }
fun addAfterRouteHook(hook: (type: String) -> Unit) { navigatorState.afterRouteHooks.add(hook) }
fun invokeBeforeRouteHooks(type: String) = navigatorState.beforeRouteHooks.toList().forEach { it(type) }
fun invokeAfterRouteHooks(type: String) = navigatorState.afterRouteHooks.toList().forEach { it(type) }
fun clearRouteHooks() { navigatorState.beforeRouteHooks.clear(); navigatorState.afterRouteHooks.clear() }

/** Sets (or with no url clears) the url a navigation is under way to; nothing here waits on it. */
fun setNavigatorLockUrl(url: String? = null) {}

/** Runs the navigations that came before the entry page existed. */
fun handleBeforeEntryPageRoutes() {
    navigatorState.entryPageReady = true
    navigatorState.beforeEntryPageRoutes.toList().also { navigatorState.beforeEntryPageRoutes.clear() }.forEach { it() }
}

/** The path of a url as routes name it: no leading "/", no query; "./", "../" from the current page. */
fun getRealPath(path: String, check: Boolean = true): String {
    var p = path.substringBefore('?')
    if (p.startsWith("/")) return p.trimStart('/')
    val base = getCurrentPage()?.route?.substringBeforeLast('/', "")?.split('/')?.filter { it.isNotEmpty() }?.toMutableList() ?: mutableListOf()
    if (!p.startsWith(".")) return p
    for (seg in p.split('/')) when (seg) {
        ".", "" -> {}
        ".." -> if (base.isNotEmpty()) base.removeAt(base.size - 1)
        else -> base.add(seg)
    }
    p = base.joinToString("/")
    return p
}

/** The url's query as the page gets it: each value as written, not decoded. */
fun parseQuery(url: String): OnLoadOptions {
    val q = OnLoadOptions()
    url.substringAfter('?', "").split('&').filter { it.isNotEmpty() }.forEach {
        q[it.substringBefore('=')] = it.substringAfter('=', "")
    }
    return q
}

fun findPageRoute(path: String): UniPageRoute? {
    val p = getRealPath(path, true)
    return __uniRoutes.find { it.path.trimStart('/') == p } ?: systemRouteMap[p]
}

private val systemRouteMap = HashMap<String, UniPageRoute>()

fun registerSystemRoute(route: String, component: CreateVueComponent) {
    val p = route.trimStart('/')
    systemRouteMap[p] = UniPageRoute(p, component)
    systemRoutes.push(p)
}

fun getCurrentPage(): Page? = pages.toList().lastOrNull()

/** Runs the page's onBackPress hooks; true when one of them handled it. */
fun invokePageOnBackPress(page: Page, from: String): Boolean? {
    var handled = false
    page.`$`.lifecycles[ON_BACK_PRESS]?.toList()?.forEach { if (callFunction(it, listOf(OnBackPressOptions(from))) == true) handled = true }
    return handled
}

/** Shows a new page over the current one: the current page hides, the new one shows. */
fun showPage(page: Page, previous: Page?) {
    previous?.let { invokeHook(it.`$`, ON_HIDE) }
    page.`$nativePage`!!.show(null)
    invokeHook(page.`$`, ON_SHOW)
}

/** Unloads a page: its dialogs first, then its hooks, its tree, its place in the stack and its view. */
fun closePage(page: Page) {
    page.`$dialogPages`.toList().asReversed().forEach { it.getVm()?.let { d -> closeDialogPage(d, false) } }
    invokeHook(page.`$`, ON_UNLOAD)
    val native = page.`$nativePage`
    native?.let { render(it.document, null, it.document) }
    removePage(page)
    removeTabBarPage(page)
    native?.close(Map())
}

/** Closes a dialog page; its parent shows again when it was hidden for it. */
fun closeDialogPage(dialog: Page, triggerParent: Boolean = true) {
    val parent = dialog.`$page`.getParentPage()?.getVm()
    if (triggerParent) dialogPageTriggerParentShow(dialog.`$dialogOptions`)
    parent?.`$dialogPages`?.remove(dialog.`$page`)
    invokeHook(dialog.`$`, ON_UNLOAD)
    dialog.`$nativePage`?.let { render(it.document, null, it.document); it.close(Map()) }
}

/** The activity's back key; false when the app should close (last page, no hook took it). */
fun handleBackButton(): Boolean {
    val page = getCurrentPage() ?: return false
    page.`$dialogPages`.toList().lastOrNull()?.let { handleDialogPageBack(it); return true }
    if (invokePageOnBackPress(page, "backbutton") == true) return true
    if (getCurrentBasePages().length > 1) {
        io.dcloud.uniapp.extapi.navigateBack(io.dcloud.uniapp.framework.extapi.NavigateBackOptions(1))
        return true
    }
    val app = getAppVm()?.`$` ?: return false
    if (app.lifecycles[ON_LAST_PAGE_BACK_PRESS].isNullOrEmpty()) return false
    invokeHook(app, ON_LAST_PAGE_BACK_PRESS)
    return true
}
