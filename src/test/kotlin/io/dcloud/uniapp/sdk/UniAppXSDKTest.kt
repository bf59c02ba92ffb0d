/*
 * Checks the SDK's launch path under Robolectric by reading what a launcher activity starts from
 * its shadow: the target component, and the enter and exit animation resources carried in the
 * start options bundle under the platform's activity-options keys. The started helper first takes
 * the activity the launcher opens on its own during setup, then calls UniAppXSDK.start, so the
 * next recorded start is the one that call made. Other tests cover refusal while the engine's
 * shared init flag is false, exit finishing a running page activity, and application callbacks
 * reaching AppLifecycle hooks.
 */
package io.dcloud.uniapp.sdk

import android.content.ComponentName
import org.robolectric.RuntimeEnvironment
import io.dcloud.px.AppLifecycle
import io.dcloud.uniapp.UniAppActivity
import io.dcloud.uniapp.UniSDKEngine
import io.dcloud.uniapp.appframe.TestPageActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import uni.UNIC50103A.MainActivity
import uni.UNIC50103A.MainApplication
import uni.UNIC50103A.R

@RunWith(RobolectricTestRunner::class)
class UniAppXSDKTest {
    /**
     * The first read inside also consumes the start made by the launcher's own setup, before
     * UniAppXSDK.start runs; without it, the second read would return that earlier launch and not
     * the options under test.
     */
    private fun started(options: UniAppXSDKStartOptions?) =
        Robolectric.buildActivity(MainActivity::class.java).setup().get().let { launcher ->
            shadowOf(launcher).nextStartedActivityForResult.also {
                UniAppXSDK.start(options, launcher)
            }
            shadowOf(launcher).nextStartedActivityForResult
        }

    @Test
    fun launcherOpensTheAppActivityWithItsAnimation() {
        val launcher = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val opened = shadowOf(launcher).nextStartedActivityForResult
        assertEquals(ComponentName(launcher, UniAppActivity::class.java), opened.intent.component)
        assertEquals(R.anim.slide_in_right, opened.options.getInt("android:activity.animEnterRes"))
        assertEquals(R.anim.slide_out_left, opened.options.getInt("android:activity.animExitRes"))
        // The launcher finishes itself once it has handed over to the app activity.
        assertTrue(launcher.isFinishing)
    }

    @Test
    fun customAnimationsWinAndAMalformedSchemeIsIgnored() {
        // The scheme holds spaces, so it is not taken as a scheme and appHost keeps a null one;
        // enter 7 and exit 9, given together, replace the fade-in type's animations.
        val opened = started(UniAppXSDKStartOptions(appScheme = "no scheme here", animationType = "fade-in",
            enterCustomAnimation = 7, exitCustomAnimation = 9))
        assertEquals(ComponentName(RuntimeEnvironment.getApplication(), UniAppActivity::class.java), opened.intent.component)
        assertEquals(7, opened.options.getInt("android:activity.animEnterRes"))
        assertEquals(9, opened.options.getInt("android:activity.animExitRes"))
        assertNull(UniSDKEngine.appHost!!.scheme)
        // a lone custom animation is ignored, and no animation type means the default transition
        assertNull(started(UniAppXSDKStartOptions(enterCustomAnimation = 7)).options)
    }

    @Test
    fun startRefusesBeforeTheEngineIsInitialised() {
        val launcher = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // isInit is process-wide state shared with every other test, so it is put back in the
        // finally block even when the assertion fails.
        UniSDKEngine.isInit.set(false)
        try {
            assertThrows(RuntimeException::class.java) { UniAppXSDK.start(null, launcher) }
        } finally {
            UniSDKEngine.isInit.set(true)
        }
    }

    @Test
    fun exitFinishesTheAppAndAppHooksReachTheEngine() {
        val app = Robolectric.buildActivity(TestPageActivity::class.java).setup().get()
        UniAppXSDK.exit()
        assertTrue(app.isFinishing)

        val seen = mutableListOf<Any?>()
        AppLifecycle.Hooks.on(AppLifecycle.Hooks.onTrimMemory) { seen.add(it) }
        AppLifecycle.Hooks.on(AppLifecycle.Hooks.onAppConfigChange) { seen.add(it) }
        val application = RuntimeEnvironment.getApplication() as MainApplication
        // Each hook receives the argument exactly as given to the application callback, and seen
        // records them in call order, so the trim level comes first and the configuration second.
        application.onTrimMemory(20)
        application.onConfigurationChanged(application.resources.configuration)
        assertEquals(listOf<Any?>(20, application.resources.configuration), seen)
    }
}
