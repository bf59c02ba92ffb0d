/*
 * Mounts a small component tree under a Robolectric activity and checks how UniView lays it out,
 * clips it and passes touches to it. The classOf helper turns a VueComponent subclass into the
 * factory that createApp takes. The component renders nested views with _cE. One child's overflow
 * style reads a reactive ref, so changing the ref and idling the main looper re-renders it with
 * the new style. Touches go through the window, and taps are recorded in a list.
 */
package io.dcloud.uniapp.vue

import android.app.Activity
import android.graphics.PointF
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import io.dcloud.uniapp.runtime.UniElementImpl
import io.dcloud.uniapp.touch
import io.dcloud.uniapp.ui.view.UniView
import io.dcloud.uts._uA
import io.dcloud.uts._uM
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The options lambda fixes every option except the style map. The setup lambda ignores its second
 * argument and builds the component from the internal instance through make.
 */
fun <T : VueComponent> classOf(cls: Class<T>, styles: Map<String, Any?> = _uM(), make: (ComponentInternalInstance) -> T) =
    CreateVueComponent(cls, { VueComponentOptions(null, true, null, true, "component", _uM(), _uM(), _uA(), _uM(), _uM(), styles) }, { i, _ -> make(i) })

@RunWith(RobolectricTestRunner::class)
class ComponentRuntimeTest {
    // The activity is fully set up before the FrameLayout is made, and the FrameLayout becomes its
    // content view, so mounted views are attached to a real window.
    private val activity: Activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val content = FrameLayout(activity).also { activity.setContentView(it) }

    // Advances the main looper's clock by ms and runs every task that falls due, including
    // re-renders and click delivery.
    private fun idle(ms: Long = 20) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /** A finger down and up at the view's top-left corner plus (dx, dy), through the window. */
    private fun tap(view: View, dx: Int = 0, dy: Int = 2) {
        touch(view, listOf(PointF(dx.toFloat(), dy.toFloat())))
        idle()
    }

    @Test
    fun uniViewLaysOutChildrenAndOverflowDecidesClipAndTouch() {
        val overflow = ref("visible")
        val taps = mutableListOf<String>()
        class Box(ins: ComponentInternalInstance) : VueComponent(ins) {
            // Outer is 200x200. Its first child, box, is 40x40 and takes its overflow from the
            // ref. Box holds a 30x30 child with marginLeft 60, so that child spans x 60..90,
            // entirely outside box's 40 px. Outer's second child is 20x20 with marginTop 5.
            override fun `$render`(): Any? = _cE("view", _uM("style" to _uM("width" to 200, "height" to 200)), _uA(
                _cE("view", _uM("style" to _uM("width" to 40, "height" to 40, "overflow" to overflow.value)), _uA(
                    _cE("view", _uM("style" to _uM("width" to 30, "height" to 30, "marginLeft" to 60), "onClick" to fun() { taps.add("inner") })))),
                _cE("view", _uM("style" to _uM("width" to 20, "height" to 20, "marginTop" to 5)))))
        }
        createApp(classOf(Box::class.java) { Box(it) }).mount(content)
        idle()
        // The mounted root sits inside content's first child, and that root is the outer 200x200
        // view.
        val outer = (content.getChildAt(0) as ViewGroup).getChildAt(0) as UniView
        val box = outer.getChildAt(0) as UniView
        val inner = box.getChildAt(0) as UniView
        // Column layout: the second child sits below the first plus its margin.
        assertEquals(45, outer.getChildAt(1).top)
        // The left margin is kept even though it puts the child past its parent's width.
        assertEquals(60, inner.left)
        // With overflow visible, outer does not clip, so the child drawn outside box stays visible
        // and can be touched.
        assertFalse(outer.clipChildren)
        outer.draw(android.graphics.Canvas(android.graphics.Bitmap.createBitmap(200, 200, android.graphics.Bitmap.Config.ARGB_8888)))
        // Offset (5, 5) from inner's corner falls at x 65 in box, outside box's bounds. The click
        // still reaches inner only because nothing clips it.
        tap(inner, 5, 5)
        assertEquals(listOf("inner"), taps)
        // Setting the ref re-renders box with overflow hidden, and after the idle outer clips its
        // children.
        overflow.value = "hidden"
        idle()
        assertTrue(outer.clipChildren)
        // The same tap now lands outside the clipped area, so no click is added and taps still has
        // one entry.
        tap(inner, 5, 5)
        assertEquals(listOf("inner"), taps)
        // Mapping the view to its element and back gives the same view.
        assertEquals(box, UniElementImpl.of(box)!!.getAndroidView())
    }
}
