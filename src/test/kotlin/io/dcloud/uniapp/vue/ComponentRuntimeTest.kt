package io.dcloud.uniapp.vue

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import io.dcloud.uniapp.runtime.UniElementImpl
import io.dcloud.uniapp.ui.view.UniView
import io.dcloud.uts._uA
import io.dcloud.uts._uM
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import uni.UNIC50103A.GenUniModulesUniAiXComponentsUniRotateIconUniRotateIcon
import java.time.Duration

class Child(ins: ComponentInternalInstance) : VueComponent(ins) {
    var label: String by `$props`
    var count: Number by `$data`
    override fun data() = _uM<String, Any?>("count" to 0)
    fun bump(n: Number) { count = count.toInt() + n.toInt() }
    override fun `$render`(): Any? = _cE("view", _uM("onClick" to fun() { `$emit`("picked", label) }), _uA(_cE("text", null, label + ":" + count)))
}

val ChildClass = CreateVueComponent(Child::class.java, {
    VueComponentOptions("Child", true, null, true, "component", _uM(), _uM("label" to _uM("type" to "String", "default" to "none")), _uA(), _uM("picked" to null), _uM(), _uM())
}, { i, _ -> Child(i) })

class Parent(ins: ComponentInternalInstance) : VueComponent(ins) {
    companion object {
        val n = ref(0)
        val picked = ref("")
        val child = ref<VueComponent?>(null)
        var setup: (Parent) -> Any? = fun(_: Parent): Any? {
            return fun(): Any? = _cE("view", null, _uA(
                _cE("text", _uM("onClick" to fun() { n.value = n.value + 1 }), "n=" + n.value),
                _cV(ChildClass, _uM("label" to "c", "ref" to child, "onPicked" to fun(v: String) { picked.value = v })),
            ))
        }
    }
}

fun <T : VueComponent> classOf(cls: Class<T>, styles: Map<String, Any?> = _uM(), make: (ComponentInternalInstance) -> T) =
    CreateVueComponent(cls, { VueComponentOptions(null, true, null, true, "component", _uM(), _uM(), _uA(), _uM(), _uM(), styles) }, { i, _ -> make(i) })

@RunWith(RobolectricTestRunner::class)
class ComponentRuntimeTest {
    private val activity: Activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val content = FrameLayout(activity).also { activity.setContentView(it) }

    private fun idle(ms: Long = 20) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    private fun texts(v: View): List<String> = when (v) {
        is TextView -> listOf(v.text.toString())
        is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
    }

    private fun find(v: View, text: String): View? = when (v) {
        is TextView -> v.takeIf { it.text.toString() == text }
        is ViewGroup -> (0 until v.childCount).firstNotNullOfOrNull { find(v.getChildAt(it), text) }
        else -> null
    }

    /** A finger down and up at the view's top-left corner plus (dx, dy), through the window. */
    private fun tap(view: View, dx: Int = 0, dy: Int = 2) {
        val loc = IntArray(2).also { view.getLocationOnScreen(it) }
        val t = SystemClock.uptimeMillis()
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
            activity.window.decorView.dispatchTouchEvent(MotionEvent.obtain(t, t, action, (loc[0] + dx).toFloat(), (loc[1] + dy).toFloat(), 0))
        }
        idle()
    }

    @Test
    fun rotateIconDrawsItsRingAndTurnsThroughEachStep() {
        val cls = GenUniModulesUniAiXComponentsUniRotateIconUniRotateIcon::class.java
        createApp(classOf(cls, GenUniModulesUniAiXComponentsUniRotateIconUniRotateIcon.styles) { GenUniModulesUniAiXComponentsUniRotateIconUniRotateIcon(it) }).mount(content)
        idle()
        val ring = (content.getChildAt(0) as ViewGroup).getChildAt(0) as UniView
        assertEquals(16, ring.width)
        // the ring: its top and right borders, stroked in grey
        val canvas = Canvas(Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888))
        ring.draw(canvas)
        val strokes = (0 until shadowOf(canvas).roundRectPaintHistoryCount).map { shadowOf(canvas).getDrawnRoundRect(it).paint }.filter { it.style == Paint.Style.STROKE }
        assertEquals(listOf(0xFFAAAAAA.toInt(), 0xFFAAAAAA.toInt()), strokes.map { it.color })
        assertEquals(0f, ring.rotation)
        // each turn of 360 degrees runs over the transition's second, through the angles between
        idle(300 + 500)
        assertTrue(ring.rotation.toString(), ring.rotation in 90f..270f)
        idle(1000)
        assertTrue(ring.rotation.toString(), ring.rotation in 450f..630f)
    }

    @Test
    fun componentShowsElementsRunsTapsReactsEmitsAndCallsChildMethods() {
        Parent.n.value = 0
        createApp(classOf(Parent::class.java) { Parent(it) }).mount(content)
        idle()
        assertEquals(listOf("n=0", "c:0"), texts(content))
        tap(find(content, "n=0")!!)
        assertEquals(listOf("n=1", "c:0"), texts(content))
        tap(find(content, "c:0")!!)
        assertEquals("c", Parent.picked.value)
        Parent.child.value!!.`$callMethod`("bump", 2)
        idle()
        assertEquals(listOf("n=1", "c:2"), texts(content))
    }

    @Test
    fun keyedChildrenMoveAndStopModifierHaltsBubbling() {
        val items = ref(listOf("a", "b", "c"))
        val log = mutableListOf<String>()
        class Keyed(ins: ComponentInternalInstance) : VueComponent(ins) {
            override fun `$render`(): Any? = _cE("view", _uM("onClick" to fun() { log.add("outer") }), _uA(
                _cE(Fragment, null, RenderHelpers.renderList(items.value, fun(s, _, _, _): Any = _cE("text", _uM("key" to s, "onClick" to withModifiers(fun() { log.add(s) }, if (s == "b") _uA("stop") else _uA())), s)))))
        }
        createApp(classOf(Keyed::class.java) { Keyed(it) }).mount(content)
        idle()
        val b = find(content, "b")
        items.value = listOf("c", "b", "d")
        idle()
        assertEquals(listOf("c", "b", "d"), texts(content))
        assertTrue(b === find(content, "b"))
        tap(find(content, "b")!!)
        tap(find(content, "c")!!)
        assertEquals(listOf("b", "c", "outer"), log)
    }

    @Test
    fun uniViewLaysOutChildrenAndOverflowDecidesClipAndTouch() {
        val overflow = ref("visible")
        val taps = mutableListOf<String>()
        class Box(ins: ComponentInternalInstance) : VueComponent(ins) {
            override fun `$render`(): Any? = _cE("view", _uM("style" to _uM("width" to 200, "height" to 200)), _uA(
                _cE("view", _uM("style" to _uM("width" to 40, "height" to 40, "overflow" to overflow.value)), _uA(
                    _cE("view", _uM("style" to _uM("width" to 30, "height" to 30, "marginLeft" to 60), "onClick" to fun() { taps.add("inner") })))),
                _cE("view", _uM("style" to _uM("width" to 20, "height" to 20, "marginTop" to 5)))))
        }
        createApp(classOf(Box::class.java) { Box(it) }).mount(content)
        idle()
        val outer = (content.getChildAt(0) as ViewGroup).getChildAt(0) as UniView
        val box = outer.getChildAt(0) as UniView
        val inner = box.getChildAt(0) as UniView
        // Column layout: the second child sits below the first plus its margin.
        assertEquals(45, outer.getChildAt(1).top)
        assertEquals(60, inner.left)
        assertFalse(outer.clipChildren)
        outer.draw(android.graphics.Canvas(android.graphics.Bitmap.createBitmap(200, 200, android.graphics.Bitmap.Config.ARGB_8888)))
        tap(inner, 5, 5)
        assertEquals(listOf("inner"), taps)
        overflow.value = "hidden"
        idle()
        assertTrue(outer.clipChildren)
        tap(inner, 5, 5)
        assertEquals(listOf("inner"), taps)
        assertEquals(box, UniElementImpl.of(box)!!.getAndroidView())
    }
}
