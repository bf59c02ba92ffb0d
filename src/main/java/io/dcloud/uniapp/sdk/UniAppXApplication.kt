/*
 * Forwards host Application callbacks into the engine. onCreate stamps the start time and
 * initializes UniSDKEngine. Configuration and memory callbacks are emitted as AppLifecycle hooks
 * with their arguments passed unchanged.
 */
package io.dcloud.uniapp.sdk

import android.app.Application
import android.content.res.Configuration

import io.dcloud.px.AppLifecycle
import io.dcloud.uniapp.UniSDKEngine
import io.dcloud.uniapp.util.AppTimeTrace

@Suppress("INAPPLICABLE_JVM_NAME", "UNRESOLVED_REFERENCE", "UNRESOLVED_REFERENCE_WRONG_RECEIVER", "NAME_SHADOWING", "USELESS_CAST")
object UniAppXApplication {
    fun onCreate(application: Application) {
        // Taken before init so the recorded start time also covers engine setup.
        AppTimeTrace.apkStartTime = AppTimeTrace.timeMillis
        UniSDKEngine.init(application)
    }
    fun onConfigurationChanged(newConfig: Configuration?) {
        AppLifecycle.Hooks.emit(AppLifecycle.Hooks.onAppConfigChange, newConfig)
    }
    fun onTrimMemory(level: Int) {
        AppLifecycle.Hooks.emit(AppLifecycle.Hooks.onTrimMemory, level)
    }
}
