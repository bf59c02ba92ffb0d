// Stand-in for the framework engine: its start state, the application, the app host, the UI
// queue and the registry that maps element tags to native components.
package io.dcloud.uniapp

import android.app.Activity
import android.app.Application
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import java.util.concurrent.atomic.AtomicBoolean

object UniSDKEngine {
    val isInit = AtomicBoolean(false)
    private var app: Application? = null
    private var host: UniAppHost? = null
    /** The activities open now, oldest first. */
    val activities = mutableListOf<Activity>()
    /** tag -> (component class, element class) */
    val components = mutableMapOf<String, Pair<Class<*>, Class<*>>>()

    init {
        // The built-in tags; other native tags register where their components are written.
        registerUniComponent("view", io.dcloud.uniapp.ui.component.ViewComponent::class.java, io.dcloud.uniapp.runtime.UniViewElementImpl::class.java)
        registerUniComponent("text", io.dcloud.uniapp.ui.component.TextComponent::class.java, io.dcloud.uniapp.runtime.UniElementImpl::class.java)
        registerUniComponent("image", io.dcloud.uniapp.ui.component.ImageComponent::class.java, io.dcloud.uniapp.runtime.UniElementImpl::class.java)
        // Lists, waterflow and swiper: their containers keep items as data (UniListElement, UniSwiperElement).
        val list = io.dcloud.uniapp.ui.component.list.UniListElement::class.java
        val item = io.dcloud.uniapp.ui.component.ViewComponent::class.java
        registerUniComponent("list-view", io.dcloud.uniapp.ui.component.list.ListViewComponent::class.java, list)
        registerUniComponent("sticky-section", item, list)
        registerUniComponent("waterflow", io.dcloud.uniapp.ui.component.waterflow.WaterFlowComponent::class.java, list)
        for (tag in listOf("list-item", "sticky-header", "flow-item", "swiper-item")) registerUniComponent(tag, item, io.dcloud.uniapp.runtime.UniViewElementImpl::class.java)
        registerUniComponent("swiper", io.dcloud.uniapp.ui.component.swiper.SwiperComponent::class.java, io.dcloud.uniapp.ui.component.swiper.UniSwiperElement::class.java)
        registerUniComponent("scroll-view", io.dcloud.uniapp.ui.component.ScrollViewComponent::class.java, io.dcloud.uniapp.runtime.UniScrollViewElementImpl::class.java)
        registerUniComponent("web-view", io.dcloud.uniapp.ui.component.WebViewComponent::class.java, io.dcloud.uniapp.runtime.UniWebViewElementImpl::class.java)
        registerUniComponent("input", io.dcloud.uniapp.ui.component.InputComponent::class.java, io.dcloud.uniapp.runtime.UniElementImpl::class.java)
        registerUniComponent("textarea", io.dcloud.uniapp.ui.component.InputComponent::class.java, io.dcloud.uniapp.runtime.UniElementImpl::class.java)
    }

    @get:JvmName("application")
    val application: Application get() = app!!
    fun getApplication(): Application = application

    @get:JvmName("appHost")
    val appHost: UniAppHost? get() = host
    fun getAppHost(): UniAppHost? = host

    @get:JvmName("queueManager")
    val queueManager: QueueManager get() = QueueManager
    fun getQueueManager(): QueueManager = QueueManager

    fun init(application: Application) {
        app = application
        host = UniAppHost().also { it.onConfigurationChanged(application.resources.configuration) }
        application.registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) { activities.add(activity) }
            override fun onActivityDestroyed(activity: Activity) { activities.remove(activity) }
            override fun onActivityStarted(activity: Activity) {}
            override fun onActivityResumed(activity: Activity) {}
            override fun onActivityPaused(activity: Activity) {}
            override fun onActivityStopped(activity: Activity) {}
            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
        })
        isInit.set(true)
    }

    /** The User-Agent of the engine's own downloads (e.g. fonts). */
    fun getDefaultUerAgent(): String = System.getProperty("http.agent") ?: "Android"

    fun registerUniComponent(tag: String, componentClass: Class<*>, elementClass: Class<*>) {
        components[tag] = componentClass to elementClass
    }

    object QueueManager {
        private val main = Handler(Looper.getMainLooper())
        fun runOnUIQueue(block: () -> Unit) {
            main.post(block)
        }
    }
}

/** The running app as the engine sees it: its launch scheme, id, themes and host events. */
class UniAppHost {
    var appid: String = io.dcloud.uniapp.appframe.UniAppManager.appid
    /** "light", "dark" or "auto" (follow the OS). */
    var appTheme: String = "auto"
    var isActivate = false
    private val listeners = mutableMapOf<String, MutableList<(io.dcloud.uniapp.runtime.UniThemeChangeEvent) -> Unit>>()
    /** The OS theme from the application's night mode. */
    var osTheme: String = "light"

    init {
        io.dcloud.px.AppLifecycle.Hooks.on(io.dcloud.px.AppLifecycle.Hooks.onAppConfigChange) { c -> (c as? android.content.res.Configuration)?.let { onConfigurationChanged(it) } }
    }

    /** A configuration change of the night mode fires "onThemeChange" with the new OS theme. */
    fun onConfigurationChanged(config: android.content.res.Configuration) {
        val theme = if (config.uiMode and android.content.res.Configuration.UI_MODE_NIGHT_MASK == android.content.res.Configuration.UI_MODE_NIGHT_YES) "dark" else "light"
        if (theme == osTheme) return
        osTheme = theme
        listeners["onThemeChange"]?.toList()?.forEach { it(io.dcloud.uniapp.runtime.UniThemeChangeEvent(theme)) }
    }

    fun addEventListener(type: String, listener: (io.dcloud.uniapp.runtime.UniThemeChangeEvent) -> Unit) {
        listeners.getOrPut(type) { mutableListOf() }.add(listener)
    }

    var scheme: Uri? = null
        private set

    /** Takes a launch url such as `myapp://path?query`; one without a scheme is refused. */
    fun applyScheme(uri: Uri) {
        require(!uri.scheme.isNullOrEmpty()) { "malformed app scheme: $uri" }
        scheme = uri
    }
}
