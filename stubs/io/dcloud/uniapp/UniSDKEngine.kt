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
        host = UniAppHost()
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

/** The running app as the engine sees it: its launch scheme. */
class UniAppHost {
    var scheme: Uri? = null
        private set

    /** Takes a launch url such as `myapp://path?query`; one without a scheme is refused. */
    fun applyScheme(uri: Uri) {
        require(!uri.scheme.isNullOrEmpty()) { "malformed app scheme: $uri" }
        scheme = uri
    }
}
