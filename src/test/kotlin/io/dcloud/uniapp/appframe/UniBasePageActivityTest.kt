/*
 * Checks that one object registered under a page route receives both the "pre" and the main phase
 * of each lifecycle and key callback from the activity for that route. The test drives
 * TestPageActivity through setup and a single key press, then compares the recorded order. The
 * callback is unregistered in a finally block.
 */
package io.dcloud.uniapp.appframe

import android.os.Bundle
import android.view.KeyEvent
import io.dcloud.uniapp.appframe.activity.UniBasePageActivity
import io.dcloud.uniapp.runtime.UniActivityCallbackUtil
import io.dcloud.uniapp.runtime.UniActivityKeyEventCallback
import io.dcloud.uniapp.runtime.UniActivityLifeCycleCallback
import io.dcloud.uniapp.runtime.UniActivityParams
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class UniBasePageActivityTest {
    @Test
    fun callbacksOfThePageRouteSeeBothPhases() {
        val seen = mutableListOf<String>()
        val callback = object : UniActivityLifeCycleCallback, UniActivityKeyEventCallback {
            override fun onPreCreate(p: UniActivityParams, savedInstanceState: Bundle?) { seen.add("preCreate") }
            override fun onCreate(p: UniActivityParams, savedInstanceState: Bundle?) { seen.add("create") }
            override fun onPreResume(p: UniActivityParams) { seen.add("preResume") }
            override fun onResume(p: UniActivityParams) { seen.add("resume") }
            // The "pre" key phase runs before the activity has a result, so the test expects
            // p.result to print as null here.
            override fun onPreKeyDown(p: UniActivityParams, keyCode: Int, event: KeyEvent?) { seen.add("preKey ${p.result}") }
            // After the key has been handled, p.result holds the activity's answer; the assertion
            // expects false for KEYCODE_A.
            override fun onKeyDown(p: UniActivityParams, keyCode: Int, event: KeyEvent?) { seen.add("key ${p.result}") }
        }
        UniActivityCallbackUtil.register(TestPageActivity.ROUTE, callback)
        try {
            // setup() runs create, start and resume, so all four lifecycle entries are recorded
            // before the key press.
            val activity = Robolectric.buildActivity(TestPageActivity::class.java).setup().get()
            activity.onKeyDown(KeyEvent.KEYCODE_A, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A))
            assertEquals(listOf("preCreate", "create", "preResume", "resume", "preKey null", "key false"), seen)
        } finally {
            // Removing the callback in finally means a failed assertion does not leave it
            // registered for the route.
            UniActivityCallbackUtil.unregister(TestPageActivity.ROUTE, callback)
        }
    }
}

class TestPageActivity : UniBasePageActivity() {
    /**
     * Callbacks are matched by this route, so it has to equal the key the test registers under.
     */
    override val pageRoute: String get() = ROUTE

    companion object {
        const val ROUTE = "/pages/test"
    }
}
