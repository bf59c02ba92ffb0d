// Stand-in for the framework's app activity: the page activity that hosts the running app. It
// launches the app registered with registerUniAppEntry (io.dcloud.uniapp.framework) into its
// content frame; the back key goes to the framework (dialog, page onBackPress, navigateBack,
// last-page back press) and finishes the activity when nothing takes it. When it stops (the app
// goes to the background) the app hides, and when it starts again the app shows.
package io.dcloud.uniapp

import android.os.Bundle
import android.widget.FrameLayout
import androidx.activity.OnBackPressedCallback
import io.dcloud.uniapp.appframe.activity.UniBasePageActivity
import io.dcloud.uniapp.framework.hideUniApp
import io.dcloud.uniapp.framework.launchUniApp
import io.dcloud.uniapp.framework.showUniApp
import io.dcloud.uniapp.framework.runtime.handleBackButton

open class UniAppActivity : UniBasePageActivity() {
    override val pageRoute: String get() = ENTRY_ROUTE
    private var stopped = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val screen = FrameLayout(this)
        setContentView(screen)
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                if (!handleBackButton()) finish()
            }
        })
        launchUniApp(this, screen)
    }

    override fun onStart() {
        super.onStart()
        if (stopped) showUniApp()
        stopped = false
    }

    override fun onStop() {
        super.onStop()
        stopped = true
        hideUniApp()
    }

    companion object {
        const val ENTRY_ROUTE = "/"
    }
}
