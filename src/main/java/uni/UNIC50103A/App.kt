/*
 * Builds the App component, one component definition per page, and the route table that ties the
 * two together. defineAppConfig sets the entry path and global bar style, then binds each route
 * path to its page definition. registerApp passes the App definition and defineAppConfig to the
 * framework's entry. Top-level vals in this file initialise when the file's class loads, so the
 * page definitions already exist when defineAppConfig reads them.
 */
package uni.UNIC50103A

import io.dcloud.uniapp.framework.BaseApp
import io.dcloud.uniapp.framework.UniPageRoute
import io.dcloud.uniapp.framework.__uniConfig
import io.dcloud.uniapp.framework.definePageRoute
import io.dcloud.uniapp.framework.registerUniAppEntry
import io.dcloud.uniapp.vue.ComponentInternalInstance
import io.dcloud.uniapp.vue.CreateVueComponent
import io.dcloud.uniapp.vue.VueComponentOptions
import io.dcloud.uniapp.vue._nCS
import io.dcloud.uniapp.vue._nP
import io.dcloud.uts.Map
import io.dcloud.uts.UTSArray
import io.dcloud.uts._uA
import io.dcloud.uts._uM

/** The App component: no view of its own; its styles load the module's icon font. */
open class GenApp : BaseApp {
    /**
     * The framework builds each instance through the factory lambda in GenAppClass, which passes
     * its internal instance on to BaseApp.
     */
    constructor(__ins: ComponentInternalInstance) : super(__ins) {}
    companion object {
        /**
         * setup ignores its instance and returns a render function that yields null, so the App
         * draws nothing and all views come from the routed pages.
         */
        var setup: (GenApp) -> Any? = fun(__props: GenApp): Any? {
            return fun(): Any? = null
        }
        /**
         * styles is built once, on first read, by normalising styles0 through _nCS. styles0 builds
         * a fresh map on every get.
         */
        val styles: Map<String, Map<String, Map<String, Any>>> by lazy {
            _nCS(_uA(styles0))
        }
        val styles0: Map<String, Map<String, Map<String, Any>>>
            get() {
                // The one @FONT-FACE rule keys its face as "0". Renaming the family here breaks
                // any style that names it to get this font's glyphs.
                return _uM("@FONT-FACE" to _uM("0" to _uM("fontFamily" to "uniAiIconFontFamily", "src" to "url(\"/uni_modules/uni-ai-x/static/font/iconfont.ttf\")")))
            }
        /**
         * These companion members are exactly what GenAppClass hands to VueComponentOptions. The
         * App has no props, emits, injects or child components.
         */
        var inheritAttrs = true
        var inject: Map<String, Map<String, Any?>> = _uM()
        var emits: Map<String, Any?> = _uM()
        var props = _nP(_uM())
        var propsNeedCastKeys: UTSArray<String> = _uA()
        var components: Map<String, CreateVueComponent> = _uM()
    }
}

/**
 * Each definition pairs a class with an options lambda and a factory. The "app" or "page" string
 * sets the kind, and every lambda reads its companion's styles.
 */
val GenAppClass = CreateVueComponent(GenApp::class.java, {
    VueComponentOptions(null, GenApp.inheritAttrs, null, true, "app", GenApp.inject, GenApp.props, GenApp.propsNeedCastKeys, GenApp.emits, GenApp.components, GenApp.styles)
}, { instance, _ -> GenApp(instance) })
/**
 * This is the chat page's definition, which defineAppConfig routes as the entry page.
 */
val GenPagesIndexIndexClass = CreateVueComponent(GenPagesIndexIndex::class.java, {
    VueComponentOptions(null, GenPagesIndexIndex.inheritAttrs, null, true, "page", GenPagesIndexIndex.inject, GenPagesIndexIndex.props, GenPagesIndexIndex.propsNeedCastKeys, GenPagesIndexIndex.emits, GenPagesIndexIndex.components, GenPagesIndexIndex.styles)
}, { instance, _ -> GenPagesIndexIndex(instance) })
val GenUniModulesUniAiXPagesCommonWebviewWebviewClass = CreateVueComponent(GenUniModulesUniAiXPagesCommonWebviewWebview::class.java, {
    VueComponentOptions(null, GenUniModulesUniAiXPagesCommonWebviewWebview.inheritAttrs, null, true, "page", GenUniModulesUniAiXPagesCommonWebviewWebview.inject, GenUniModulesUniAiXPagesCommonWebviewWebview.props, GenUniModulesUniAiXPagesCommonWebviewWebview.propsNeedCastKeys, GenUniModulesUniAiXPagesCommonWebviewWebview.emits, GenUniModulesUniAiXPagesCommonWebviewWebview.components, GenUniModulesUniAiXPagesCommonWebviewWebview.styles)
}, { instance, _ -> GenUniModulesUniAiXPagesCommonWebviewWebview(instance) })
val GenUniModulesUniAiXPagesUserCenterUserCenterClass = CreateVueComponent(GenUniModulesUniAiXPagesUserCenterUserCenter::class.java, {
    VueComponentOptions(null, GenUniModulesUniAiXPagesUserCenterUserCenter.inheritAttrs, null, true, "page", GenUniModulesUniAiXPagesUserCenterUserCenter.inject, GenUniModulesUniAiXPagesUserCenterUserCenter.props, GenUniModulesUniAiXPagesUserCenterUserCenter.propsNeedCastKeys, GenUniModulesUniAiXPagesUserCenterUserCenter.emits, GenUniModulesUniAiXPagesUserCenterUserCenter.components, GenUniModulesUniAiXPagesUserCenterUserCenter.styles)
}, { instance, _ -> GenUniModulesUniAiXPagesUserCenterUserCenter(instance) })

/** The app's pages.json: the chat page first (the entry), the module's web-view and user-centre pages. */
fun defineAppConfig() {
    // entryPagePath has a leading slash while the route paths below do not. Its path must name the
    // first route's page.
    __uniConfig.entryPagePath = "/pages/index/index"
    __uniConfig.globalStyle = _uM("navigationBarTitleText" to "UNI-AI")
    // Only the index route passes its own style map. The web-view and user-centre routes pass
    // none.
    definePageRoute(UniPageRoute("pages/index/index", GenPagesIndexIndexClass, _uM("navigationBarTitleText" to "UNI-AI")))
    definePageRoute(UniPageRoute("uni_modules/uni-ai-x/pages/common/webview/webview", GenUniModulesUniAiXPagesCommonWebviewWebviewClass))
    definePageRoute(UniPageRoute("uni_modules/uni-ai-x/pages/user-center/user-center", GenUniModulesUniAiXPagesUserCenterUserCenterClass))
}

/** Declares the app to the framework's launch: the App component and its config and routes. */
fun registerApp() = registerUniAppEntry(GenAppClass, ::defineAppConfig)
