// Stand-in for the framework's APIs (uni.*): page routing over IndexKt's page stack with the route
// hooks and lifecycle hooks, dialog pages, app callbacks, showToast as an Android toast and
// showModal as an Android dialog on the app's top activity.
package io.dcloud.uniapp.extapi

import android.app.AlertDialog
import android.widget.Toast
import io.dcloud.uniapp.UniSDKEngine
import io.dcloud.uniapp.framework.`$pageManager`
import io.dcloud.uniapp.framework.clearTabBarStatus
import io.dcloud.uniapp.framework.createPage
import io.dcloud.uniapp.framework.dialogPageTriggerParentHide
import io.dcloud.uniapp.framework.extapi.NavigateBackFail
import io.dcloud.uniapp.framework.extapi.NavigateBackOptions
import io.dcloud.uniapp.framework.extapi.NavigateToFail
import io.dcloud.uniapp.framework.extapi.NavigateToOptions
import io.dcloud.uniapp.framework.extapi.OpenDialogPageFail
import io.dcloud.uniapp.framework.extapi.OpenDialogPageOptions
import io.dcloud.uniapp.framework.extapi.ReLaunchFail
import io.dcloud.uniapp.framework.extapi.ReLaunchOptions
import io.dcloud.uniapp.framework.extapi.RedirectToFail
import io.dcloud.uniapp.framework.extapi.RedirectToOptions
import io.dcloud.uniapp.framework.extapi.RouteSuccess
import io.dcloud.uniapp.framework.extapi.SwitchTabFail
import io.dcloud.uniapp.framework.extapi.SwitchTabOptions
import io.dcloud.uniapp.framework.getCurrentBasePages
import io.dcloud.uniapp.framework.getCurrentPages
import io.dcloud.uniapp.framework.getTabIndex
import io.dcloud.uniapp.framework.isTabPage
import io.dcloud.uniapp.framework.pages
import io.dcloud.uniapp.framework.runtime.NAVIGATE_BACK
import io.dcloud.uniapp.framework.runtime.NAVIGATE_TO
import io.dcloud.uniapp.framework.runtime.OPEN_DIALOG_PAGE
import io.dcloud.uniapp.framework.runtime.REDIRECT_TO
import io.dcloud.uniapp.framework.runtime.RE_LAUNCH
import io.dcloud.uniapp.framework.runtime.closePage
import io.dcloud.uniapp.framework.runtime.findPageRoute
import io.dcloud.uniapp.framework.runtime.getCurrentPage
import io.dcloud.uniapp.framework.runtime.getRealPath
import io.dcloud.uniapp.framework.runtime.invokeAfterRouteHooks
import io.dcloud.uniapp.framework.runtime.invokeBeforeRouteHooks
import io.dcloud.uniapp.framework.runtime.navigatorState
import io.dcloud.uniapp.framework.runtime.parseQuery
import io.dcloud.uniapp.framework.runtime.showPage
import io.dcloud.uniapp.framework.switchSelect
import io.dcloud.uniapp.runtime.UniDialogPageImpl
import io.dcloud.uniapp.vue.shared.ON_HIDE
import io.dcloud.uniapp.vue.shared.ON_SHOW
import io.dcloud.uniapp.vue.shared.invokeHook
import io.dcloud.uts.Map
import io.dcloud.uts.UTSArray
import uts.sdk.modules.DCloudUniModal.ShowModalOptions
import uts.sdk.modules.DCloudUniModal.UniShowModalResult
import uts.sdk.modules.DCloudUniPrompt.ShowToastOptions

private fun <F> failed(msg: String, make: (Number, String) -> F, fail: ((F) -> Unit)?, complete: ((Any) -> Unit)?) {
    val f = make(4, msg)
    fail?.invoke(f)
    complete?.invoke(f as Any)
}

private fun done(api: String, success: ((RouteSuccess) -> Unit)?, complete: ((Any) -> Unit)?) {
    val r = RouteSuccess("$api:ok")
    success?.invoke(r)
    complete?.invoke(r)
}

/** Before the entry page exists a navigation waits for it (true: queued). */
private fun deferred(action: () -> Unit): Boolean {
    if (navigatorState.entryPageReady) return false
    navigatorState.beforeEntryPageRoutes.add(action)
    return true
}

private fun isTabPath(url: String) = getTabIndex(getRealPath(url, true)) != -1

fun navigateTo(options: NavigateToOptions) {
    if (deferred { navigateTo(options) }) return
    val route = findPageRoute(options.url)
        ?: return failed("navigateTo:fail page `${options.url}` is not found", ::NavigateToFail, options.fail, options.complete)
    if (isTabPath(options.url)) return failed("navigateTo:fail can not navigateTo a tabbar page", ::NavigateToFail, options.fail, options.complete)
    invokeBeforeRouteHooks(NAVIGATE_TO)
    val previous = getCurrentPage()
    showPage(createPage(options.url, route, parseQuery(options.url), NAVIGATE_TO, Map()), previous)
    invokeAfterRouteHooks(NAVIGATE_TO)
    done("navigateTo", options.success, options.complete)
}

fun navigateBack(options: NavigateBackOptions = NavigateBackOptions()) {
    val base = getCurrentBasePages()
    if (base.length <= 1) return failed("navigateBack:fail cannot navigate back at first page", ::NavigateBackFail, options.fail, options.complete)
    invokeBeforeRouteHooks(NAVIGATE_BACK)
    repeat(minOf((options.delta ?: 1).toInt().coerceAtLeast(1), base.length - 1)) { closePage(pages[pages.length - 1]) }
    getCurrentPage()?.let { invokeHook(it.`$`, ON_SHOW) }
    invokeAfterRouteHooks(NAVIGATE_BACK)
    done("navigateBack", options.success, options.complete)
}

fun redirectTo(options: RedirectToOptions) {
    if (deferred { redirectTo(options) }) return
    val route = findPageRoute(options.url)
        ?: return failed("redirectTo:fail page `${options.url}` is not found", ::RedirectToFail, options.fail, options.complete)
    if (isTabPath(options.url)) return failed("redirectTo:fail can not redirectTo a tabbar page", ::RedirectToFail, options.fail, options.complete)
    invokeBeforeRouteHooks(REDIRECT_TO)
    val previous = getCurrentPage()
    val page = createPage(options.url, route, parseQuery(options.url), REDIRECT_TO, Map())
    if (previous != null) { if (isTabPage(previous)) invokeHook(previous.`$`, ON_HIDE) else closePage(previous) }
    showPage(page, null)
    invokeAfterRouteHooks(REDIRECT_TO)
    done("redirectTo", options.success, options.complete)
}

fun reLaunch(options: ReLaunchOptions) {
    if (deferred { reLaunch(options) }) return
    val route = findPageRoute(options.url)
        ?: return failed("reLaunch:fail page `${options.url}` is not found", ::ReLaunchFail, options.fail, options.complete)
    invokeBeforeRouteHooks(RE_LAUNCH)
    pages.toList().asReversed().forEach { closePage(it) }
    `$pageManager`?.shown?.toList()?.forEach { it.close(Map()) }
    clearTabBarStatus()
    val index = getTabIndex(getRealPath(options.url, true))
    if (index != -1) switchSelect(index, getRealPath(options.url, true), parseQuery(options.url))
    else showPage(createPage(options.url, route, parseQuery(options.url), RE_LAUNCH, Map()), null)
    invokeAfterRouteHooks(RE_LAUNCH)
    done("reLaunch", options.success, options.complete)
}

fun switchTab(options: SwitchTabOptions) {
    if (deferred { switchTab(options) }) return
    val path = getRealPath(options.url, true)
    val index = getTabIndex(path)
    if (index == -1 || findPageRoute(path) == null) return failed("switchTab:fail can not switch to no-tabBar page", ::SwitchTabFail, options.fail, options.complete)
    val above = getCurrentBasePages().toList().filter { !isTabPage(it) }
    above.asReversed().forEach { closePage(it) }
    val current = getCurrentPage()
    switchSelect(index, path)
    if (above.isNotEmpty() && current != null && current === getCurrentPage()) invokeHook(current.`$`, ON_SHOW)
    done("switchTab", options.success, options.complete)
}

/** Opens a dialog page over its parent page (the top page by default). */
fun openDialogPage(options: OpenDialogPageOptions) {
    val route = findPageRoute(options.url)
        ?: return failed("openDialogPage:fail page `${options.url}` is not found", ::OpenDialogPageFail, options.fail, options.complete)
    val parent = options.parentPage ?: getCurrentPages().toList().lastOrNull()
        ?: return failed("openDialogPage:fail no page to open on", ::OpenDialogPageFail, options.fail, options.complete)
    val dialogOptions = Map<String, Any?>()
    dialogOptions["triggerParentHide"] = options.triggerParentHide
    dialogOptions["parentPage"] = parent
    val dialog = UniDialogPageImpl()
    dialog.getParentPage = { parent }
    invokeBeforeRouteHooks(OPEN_DIALOG_PAGE)
    val page = createPage(options.url, route, parseQuery(options.url), OPEN_DIALOG_PAGE, Map(), null, 0, dialogOptions, dialog)
    parent.getVm()!!.`$dialogPages`.push(dialog)
    showPage(page, null)
    dialogPageTriggerParentHide(dialogOptions)
    invokeAfterRouteHooks(OPEN_DIALOG_PAGE)
    done("openDialogPage", options.success, options.complete)
}

fun getNavigateTo(): (NavigateToOptions) -> Unit = ::navigateTo
fun getNavigateBack(): (NavigateBackOptions) -> Unit = ::navigateBack
fun getRedirectTo(): (RedirectToOptions) -> Unit = ::redirectTo
fun getReLaunch(): (ReLaunchOptions) -> Unit = ::reLaunch
fun getSwitchTab(): (SwitchTabOptions) -> Unit = ::switchTab

/** App callbacks by name (e.g. onTabBarMidButtonTap); the app registers none. */
fun invokeOnCallback(name: String, args: UTSArray<Any?>) {}

fun showToast(options: ShowToastOptions) {
    val long = (options.duration ?: 1500).toInt() > 2000
    Toast.makeText(UniSDKEngine.getApplication(), options.title, if (long) Toast.LENGTH_LONG else Toast.LENGTH_SHORT).show()
    options.success?.invoke(null)
    options.complete?.invoke(null)
}

fun showModal(options: ShowModalOptions) {
    val activity = UniSDKEngine.activities.lastOrNull() ?: return
    fun result(confirm: Boolean) {
        val r = UniShowModalResult(confirm, !confirm)
        options.success?.invoke(r)
        options.complete?.invoke(r)
    }
    val builder = AlertDialog.Builder(activity).setTitle(options.title).setMessage(options.content).setCancelable(false)
        .setPositiveButton(options.confirmText ?: "OK") { _, _ -> result(true) }
    if (options.showCancel != false) builder.setNegativeButton(options.cancelText ?: "Cancel") { _, _ -> result(false) }
    builder.show()
}
