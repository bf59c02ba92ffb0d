// Stand-in for the framework's fullscreen handler of view elements: it hides the system bars of
// the element's activity.
package io.dcloud.px

import android.app.Activity
import android.view.View
import io.dcloud.uniapp.runtime.RequestFullscreenOptions
import io.dcloud.uniapp.runtime.UniElement

class FullscreenHandler {
    @Suppress("DEPRECATION")
    fun handle(options: RequestFullscreenOptions?, element: UniElement) {
        val activity = element.getAndroidView()?.context as? Activity ?: return
        activity.window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
    }
}
