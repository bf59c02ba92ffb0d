// Stand-in for the framework's app manager: the running app with its page manager, its app-wide
// fonts and its resource paths. The framework's page stack joins it by setting
// `UniAppManager.currentApp.pageManager` to an IUniPageManager whose pages are IUniNativePages.
package io.dcloud.uniapp.appframe

import android.content.Context
import android.graphics.Typeface
import io.dcloud.uniapp.UniSDKEngine

object UniAppManager {
    /** The app's id: its folder under assets is `apps/<appid>/www/`. */
    var appid = "__UNI__C50103A"

    private var app: App? = null

    /** The app of the engine's application (a new application, as in each test, gets a new app). */
    @get:JvmName("currentApp")
    val currentApp: App
        get() = app?.takeIf { it.context === UniSDKEngine.getApplication() }
            ?: App(appid, UniSDKEngine.getApplication()).also { app = it }
    fun getCurrentApp(): App = currentApp

    class App(val appid: String, val context: Context) {
        @JvmField var pageManager: IUniPageManager? = null
        fun getPageManager(): IUniPageManager? = pageManager

        /** Fonts loaded for the whole app, by family. */
        val fonts: MutableMap<String, Typeface?> = java.util.Collections.synchronizedMap(HashMap())

        val appResource: UniAppResource? by lazy {
            val info = context.packageManager.getPackageInfo(context.packageName, 0)
            UniAppResource(context, appid, 0, AppConfig(info.versionName ?: "", info.longVersionCode.toString(), ""))
        }
    }
}

interface IUniPageManager {
    /** The page on top of the stack; with [includeDialog] a dialog page over it counts. */
    fun getTopPage(includeDialog: Boolean): IUniNativePage?
    fun findPageById(pageId: String): Any?
}

interface IUniNativePage {
    val pageId: String
    /** Fonts loaded for this page only, by family. */
    fun getFonts(): MutableMap<String, Typeface?>
}

class AppConfig(val versionName: String, val versionCode: String, val uniCompilerVersion: String)
