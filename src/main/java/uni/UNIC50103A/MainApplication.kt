package uni.UNIC50103A

import android.app.Application
import android.content.res.Configuration
import io.dcloud.uniapp.sdk.UniAppXApplication

/** The host application: it starts the engine, registers the app and hands it the app-wide events. */
class MainApplication : Application() {
    override fun onCreate() {
        super.onCreate()
        UniAppXApplication.onCreate(this)
        registerApp()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        UniAppXApplication.onConfigurationChanged(newConfig)
    }

    override fun onTrimMemory(level: Int) {
        super.onTrimMemory(level)
        UniAppXApplication.onTrimMemory(level)
    }
}
