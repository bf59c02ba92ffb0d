package uni.UNIC50103A

import android.graphics.PointF
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import io.dcloud.uniapp.UniAppActivity
import io.dcloud.uniapp.runtime.UniElementImpl
import io.dcloud.uniapp.touch
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

/**
 * The README's start command: it launches the app as a user's tap on its icon does, under
 * Robolectric, and prints what the screen shows. Not part of the test run. With `-Dmessage=...`
 * it types the message into the chat input, taps send through the window, waits for the answer to
 * be rendered (the AI service must be running, see run-app.sh) and then prints the screen.
 */
@RunWith(RobolectricTestRunner::class)
class AppRun {
    @Test
    fun run() {
        val launcher = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val opened = shadowOf(launcher).nextStartedActivity
        val app = Robolectric.buildActivity(UniAppActivity::class.java, opened).setup().get()
        ShadowLooper.idleMainLooper()
        val message = System.getProperty("message")
        if (!message.isNullOrEmpty()) {
            val views = generateSequence(listOf(app.window.decorView)) { level -> level.filterIsInstance<ViewGroup>().flatMap { g -> (0 until g.childCount).map { g.getChildAt(it) } }.ifEmpty { null } }.flatten().toList()
            (views.first { it is EditText } as EditText).setText(message)
            ShadowLooper.idleMainLooper()
            // a finger down and up on send, through the window
            val send = views.first { UniElementImpl.of(it)?.classList?.contains("send") == true }
            touch(send, listOf(PointF(send.width / 2f, send.height / 2f)))
            val end = System.currentTimeMillis() + 60000
            while (uniAi.lastAiMsg?.rendered != true && System.currentTimeMillis() < end) {
                Thread.sleep(20)
                ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS)
            }
            ShadowLooper.idleMainLooper(500, java.util.concurrent.TimeUnit.MILLISECONDS)
        }
        println("== screen of ${app.javaClass.simpleName} ==")
        println(screenText(app.window.decorView).joinToString("\n"))
        println("== end of screen ==")
    }

    companion object {
        /** The texts of the visible views, in drawing order; an empty input shows its hint. */
        fun screenText(view: View): List<String> = when {
            !view.isShown -> emptyList()
            view is EditText -> listOf("[input] " + (view.text?.toString()?.ifEmpty { null } ?: view.hint ?: ""))
            view is TextView -> listOfNotNull(view.text?.toString()?.ifBlank { null })
            view is ViewGroup -> (0 until view.childCount).flatMap { screenText(view.getChildAt(it)) }
            else -> emptyList()
        }
    }
}
