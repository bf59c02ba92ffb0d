/*
 * Starts UniAppActivity from a host activity, or exits the app. start needs an initialized engine
 * and may apply an app scheme to the app host. It then turns the options into an optional
 * enter/exit transition before launching.
 */
package io.dcloud.uniapp.sdk

import android.app.Activity
import android.app.ActivityOptions
import android.content.Intent
import android.net.Uri

import io.dcloud.px.PageAnimation
import io.dcloud.uniapp.UniAppActivity
import io.dcloud.uniapp.UniSDKEngine
import io.dcloud.uts.UTSAndroid

@Suppress("INAPPLICABLE_JVM_NAME", "UNRESOLVED_REFERENCE", "UNRESOLVED_REFERENCE_WRONG_RECEIVER", "NAME_SHADOWING", "USELESS_CAST")
object UniAppXSDK {
    fun start(options: UniAppXSDKStartOptions?, activity: Activity) {
        // Fails fast with an exception when the engine has not been initialized.
        if (!UniSDKEngine.isInit.get()) {
            throw RuntimeException("Please extends UniApplication or call UniAppXApplication.onCreate on your Application class.")
        }
        val intent = Intent(activity, UniAppActivity::class.java)
        var activityOptions: ActivityOptions? = null
        options?.appScheme?.also {
            // A malformed scheme or a failed apply is swallowed so the launch still goes ahead; a
            // null appHost skips it.
            try {
                UniSDKEngine.appHost?.applyScheme(Uri.parse(it))
            } catch (e: Exception) {
            }
        }
        if (options != null) {
            // Example: animationType "auto" with only enterCustomAnimation set keeps the looked-up
            // "pop-in" pair, because both custom values are needed to override it.
            var enter: Number? = null
            var exit: Number? = null
            val animationType = options.animationType
            if (animationType != null) {
                // "auto" falls back to the pop-in animation
                enter = PageAnimation.getEnterAnimation(1, if (animationType == "auto") "pop-in" else animationType)
                exit = PageAnimation.getExitAnimation(1, if (animationType == "auto") "pop-in" else animationType)
            }
            // custom animations take precedence when both are given
            if (options.enterCustomAnimation != null && options.exitCustomAnimation != null) {
                enter = options.enterCustomAnimation
                exit = options.exitCustomAnimation
            }
            // With no animation chosen, activityOptions stays null and startActivity gets a null
            // bundle, giving the default transition.
            if (enter != null) {
                activityOptions = ActivityOptions.makeCustomAnimation(activity, enter.toInt(), exit!!.toInt())
            }
        }
        activity.startActivity(intent, activityOptions?.toBundle())
    }
    fun exit() {
        UTSAndroid.exit()
    }
}
