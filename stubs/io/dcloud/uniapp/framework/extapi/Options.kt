// Stand-in for the framework's API argument and result types (routing, dialog pages, fonts, app
// hook options) and for loadFontFace, which loads a font through TypeFaceUtil into the app's fonts
// (global) or the top page's fonts.
package io.dcloud.uniapp.framework.extapi

import io.dcloud.uniapp.appframe.NativeLoadFontFaceOptions
import io.dcloud.uniapp.appframe.UniAppManager
import io.dcloud.uniapp.framework.`$pageManager`
import io.dcloud.uniapp.runtime.UniPage
import io.dcloud.uniapp.util.TypeFaceUtil

open class RouteFail(val errCode: Number, val errMsg: String) { override fun toString() = errMsg }
class NavigateToFail(errCode: Number, errMsg: String) : RouteFail(errCode, errMsg)
class NavigateBackFail(errCode: Number, errMsg: String) : RouteFail(errCode, errMsg)
class RedirectToFail(errCode: Number, errMsg: String) : RouteFail(errCode, errMsg)
class ReLaunchFail(errCode: Number, errMsg: String) : RouteFail(errCode, errMsg)
class SwitchTabFail(errCode: Number, errMsg: String) : RouteFail(errCode, errMsg)
class OpenDialogPageFail(errCode: Number, errMsg: String) : RouteFail(errCode, errMsg)
/** The success result of every routing API. */
class RouteSuccess(val errMsg: String) { override fun toString() = errMsg }

class NavigateToOptions(
    val url: String, val animationType: String? = null, val animationDuration: Number? = null,
    val success: ((RouteSuccess) -> Unit)? = null, val fail: ((NavigateToFail) -> Unit)? = null, val complete: ((Any) -> Unit)? = null,
)
class NavigateBackOptions(
    val delta: Number? = 1, val animationType: String? = null, val animationDuration: Number? = null,
    val success: ((RouteSuccess) -> Unit)? = null, val fail: ((NavigateBackFail) -> Unit)? = null, val complete: ((Any) -> Unit)? = null,
)
class RedirectToOptions(val url: String, val success: ((RouteSuccess) -> Unit)? = null, val fail: ((RedirectToFail) -> Unit)? = null, val complete: ((Any) -> Unit)? = null)
class ReLaunchOptions(val url: String, val success: ((RouteSuccess) -> Unit)? = null, val fail: ((ReLaunchFail) -> Unit)? = null, val complete: ((Any) -> Unit)? = null)
class SwitchTabOptions(val url: String, val success: ((RouteSuccess) -> Unit)? = null, val fail: ((SwitchTabFail) -> Unit)? = null, val complete: ((Any) -> Unit)? = null)
/** A dialog page over parentPage (the top page by default); triggerParentHide hides the parent while it is open. */
class OpenDialogPageOptions(
    val url: String, val triggerParentHide: Boolean = false, val parentPage: UniPage? = null,
    val success: ((RouteSuccess) -> Unit)? = null, val fail: ((OpenDialogPageFail) -> Unit)? = null, val complete: ((Any) -> Unit)? = null,
)

class OnLaunchOptions(val path: String = "")
class OnShowOptions(val path: String = "")

class LoadFontFaceOptionDesc(val style: String? = null, val weight: String? = null, val variant: String? = null)
class LoadFontFaceFail(val errCode: Number, val errMsg: String)
class LoadFontFaceOptions(
    val global: Boolean = false, val family: String, val source: String, val desc: LoadFontFaceOptionDesc? = null,
    val success: ((Any?) -> Unit)? = null, val fail: ((LoadFontFaceFail) -> Unit)? = null, val complete: ((Any?) -> Unit)? = null,
)

/** loadFontFace: a CSS `url("...")` source is unwrapped; failures come back with TypeFaceUtil's code. */
fun loadFontFace(options: LoadFontFaceOptions) {
    val source = Regex("^url\\(\\s*['\"]?(.*?)['\"]?\\s*\\)$").find(options.source.trim())?.groupValues?.get(1) ?: options.source
    val fonts = if (options.global) UniAppManager.getCurrentApp().fonts
        else `$pageManager`?.getTopPage(false)?.getFonts() ?: UniAppManager.getCurrentApp().fonts
    TypeFaceUtil.loadFontFaceImpl(NativeLoadFontFaceOptions(options.family, source, options.success, { f ->
        options.fail?.invoke(LoadFontFaceFail(f.errCode, f.errMsg))
    }, options.complete), fonts)
}

fun getLoadFontFace(): (LoadFontFaceOptions) -> Unit = ::loadFontFace
