/*
 * Renders built-in components (checkbox, radio, switch, navigator, picker-view, form, progress,
 * slider) inside a page and drives them with touch events dispatched through the window. The test
 * then checks the change events they emit and the state of their views. launch stores the page
 * body in the global pageBody, registers an app whose three routes all render TagsPage, and starts
 * UniAppActivity. idle advances the main looper's virtual clock so posted work, delays and
 * transitions run. Views are found by walking the visible view tree and matching on text or on
 * element class.
 */
package io.dcloud.uniapp.framework

import android.app.Activity
import android.graphics.PointF
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import io.dcloud.uniapp.UniAppActivity
import io.dcloud.uniapp.runtime.UniElementImpl
import io.dcloud.uniapp.touch
import io.dcloud.uniapp.vue.ComponentInternalInstance
import io.dcloud.uniapp.vue.CreateVueComponent
import io.dcloud.uniapp.vue.VueComponentOptions
import io.dcloud.uniapp.vue._cE
import io.dcloud.uniapp.vue._cV
import io.dcloud.uniapp.vue.ref
import io.dcloud.uts.UTSJSONObject
import io.dcloud.uts._uA
import io.dcloud.uts._uM
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The page under test renders what this gives (its name is the page's path). */
var pageBody: (String) -> List<Any?> = { emptyList() }

/**
 * The page is a full-width view whose children come from pageBody(route), so a body that reads its
 * route argument shows different content on each page.
 */
class TagsPage(ins: ComponentInternalInstance) : Page(ins) {
    override fun `$render`(): Any? = _cE("view", _uM("style" to _uM("width" to "100%")), pageBody(route))
}

/**
 * A slot is a map whose "default" entry is a function returning the children, not the children
 * themselves.
 */
private fun slot(vararg children: Any?) = _uM("default" to fun(): Any? = _uA(*children))
private fun text(t: String) = _cE("text", null, t)

@RunWith(RobolectricTestRunner::class)
class BuiltinComponentsTest {
    // Every handler appends to this list, and the assertions compare the whole list, so both the
    // order and the count of events matter.
    private val events = mutableListOf<Any?>()
    private lateinit var activity: Activity

    // pageBody has to be set before the activity is built, because the entry page pages/a renders
    // during setup.
    private fun launch(tabBar: io.dcloud.uts.Map<String, Any?>? = null, body: (String) -> List<Any?>) {
        pageBody = body
        registerUniAppEntry(CreateVueComponent(BaseApp::class.java, {
            VueComponentOptions("App", true, null, true, "app", _uM(), _uM(), _uA(), _uM(), _uM(), _uM())
        }, { i, _ -> BaseApp(i) })) {
            __uniConfig.entryPagePath = "pages/a"
            __uniConfig.tabBar = tabBar
            for (p in listOf("pages/a", "pages/b", "pages/t")) definePageRoute(UniPageRoute(p, CreateVueComponent(TagsPage::class.java, {
                VueComponentOptions(p, true, null, true, "page", _uM(), _uM(), _uA(), _uM(), _uM(), _uM())
            }, { i, _ -> TagsPage(i) })))
        }
        activity = Robolectric.buildActivity(UniAppActivity::class.java).setup().get()
        idle()
    }

    // Advances the paused main looper by ms of virtual time, running every task that falls due in
    // that span.
    private fun idle(ms: Long = 50) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    // A pre-order walk that skips invisible subtrees, so hidden parts such as unchecked ticks are
    // never counted or found.
    private fun views(v: View = activity.window.decorView): List<View> = if (v.visibility != View.VISIBLE) emptyList()
        else listOf(v) + if (v is ViewGroup) (0 until v.childCount).flatMap { views(v.getChildAt(it)) } else emptyList()
    private fun texts() = views().filterIsInstance<TextView>().map { it.text.toString() }
    private fun byText(t: String) = views().first { it is TextView && it.text.toString() == t }
    // UniElementImpl.of maps a view back to its element; a view with no element counts as having
    // no classes.
    private fun byClass(c: String) = views().filter { c in (UniElementImpl.of(it)?.classList ?: emptyList()) }

    /** A finger down and up at the view's top-left corner plus (dx, dy), through the window. */
    private fun tap(view: View, dx: Int = 0, dy: Int = 1) = drag(view, dx, dy, emptyList())

    /**
     * A finger down at the view's top-left corner plus (dx, dy), moved by each step in turn, then
     * lifted, through the window; [held] runs before the lift.
     */
    private fun drag(view: View, dx: Int, dy: Int, steps: List<Pair<Int, Int>>, held: () -> Unit = {}) {
        // Each step is added to the previous point; for example, start (1,1) with steps (0,8) and
        // (0,8) gives (1,1), (1,9), (1,17).
        val points = steps.runningFold(PointF(dx.toFloat(), dy.toFloat())) { p, (sx, sy) -> PointF(p.x + sx, p.y + sy) }
        // touch sends moves only for the points between the first and the last, so repeating the
        // last point turns every step into a move before the lift at the same place. With no
        // steps, only down and up are sent. idle inside held lets press timers run while the
        // finger is still down.
        touch(view, points + points.last(), stepMs = 0) { idle(); held() }
        idle()
    }

    @Test
    fun twoQuickTapsAreTwoClicks() {
        launch { listOf(_cV("checkbox-group", _uM("onChange" to fun(e: UniCheckboxGroupChangeEvent) { events.add(e.value.sorted()) }), slot(
            _cV("checkbox", _uM("value" to "a"), slot(text("A"))),
        ))) }
        tap(byText("A"))
        tap(byText("A"))
        // The first tap checks "a" and the second unchecks it, so the group reports [a] and then
        // an empty list.
        assertEquals(listOf(listOf("a"), listOf()), events)
    }

    @Test
    fun checkboxTapsToggleAndTheGroupReportsTheCheckedValuesButNotDisabledOnes() {
        launch { listOf(_cV("checkbox-group", _uM("onChange" to fun(e: UniCheckboxGroupChangeEvent) { events.add(e.value.toList()) }), slot(
            _cV("checkbox", _uM("value" to "a"), slot(text("A"))),
            _cV("checkbox", _uM("value" to "b", "checked" to true), slot(text("B"))),
            _cV("checkbox", _uM("value" to "c", "disabled" to true), slot(text("C"))),
        ))) }
        tap(byText("A"))
        tap(byText("B"))
        tap(byText("C"))
        tap(byText("B"))
        // Tapping A gives [a, b], since B starts checked. Tapping B gives [a]. Tapping disabled C
        // emits nothing. Tapping B again gives [a, b].
        assertEquals(listOf(listOf("a", "b"), listOf("a"), listOf("a", "b")), events)
        // Only the checked boxes A and B show a visible tick.
        assertEquals(2, byClass("uni-icon").size)
        // the tick glyph's font, `uni-icon`, loads from the assets
        assert(byClass("uni-icon").all { (it as TextView).typeface != null })
    }

    @Test
    fun radioTapSelectsItAloneAndTheGroupReportsItsValueOnce() {
        launch { listOf(_cV("radio-group", _uM("onChange" to fun(e: UniRadioGroupChangeEvent) { events.add(e.value) }), slot(
            _cV("radio", _uM("value" to "x"), slot(text("X"))),
            _cV("radio", _uM("value" to "y", "checked" to true), slot(text("Y"))),
        ))) }
        // Only Y starts checked, so exactly one dot is visible.
        assertEquals(1, byClass("uni-radio-dot").size)
        tap(byText("X"))
        tap(byText("X"))
        // The second tap on X, which is already selected, emits no event.
        assertEquals(listOf("x"), events)
        val dot = byClass("uni-radio-dot").single()
        // The single dot now sits two levels inside the first radio, which is X.
        assertEquals(byClass("uni-radio")[0], dot.parent.parent)
    }

    @Test
    fun switchTapFlipsItWithChangeAndTheCheckedPropMovesIt() {
        // render reads on.value, so assigning the ref re-renders the switch with the new checked
        // prop.
        val on = ref(false)
        launch { listOf(_cV("switch", _uM("checked" to on.value, "onChange" to fun(e: UniSwitchChangeEvent) { events.add(e.value) }))) }
        val thumb = byClass("uni-switch-thumb").single()
        assertEquals(0f, thumb.translationX)
        on.value = true
        idle()
        assert(thumb.translationX > 0f)
        // Moving the switch through its prop does not emit a change event.
        assertEquals(emptyList<Any?>(), events)
        tap(byClass("uni-switch-input").single())
        // The tap flips the prop-set true to false and reports the new value.
        assertEquals(listOf(false), events)
        idle(300) // the thumb's transition
        assertEquals(0f, thumb.translationX)
        tap(byClass("uni-switch-input").single())
        assertEquals(listOf(false, true), events)
    }

    @Test
    fun navigatorNavigatesByItsOpenType() {
        // pages/t is a tab, so switchTab to /pages/t is allowed.
        val tabs = _uM<String, Any?>("list" to _uA(_uM("pagePath" to "pages/a", "text" to "tabA"), _uM("pagePath" to "pages/t", "text" to "tabT")))
        launch(tabs) { route -> listOf(text(route)) + listOf("navigate", "redirect", "reLaunch", "switchTab", "navigateBack").map { type ->
            val url = if (type == "switchTab") "/pages/t" else "/pages/b"
            _cV("navigator", _uM("url" to url, "open-type" to type, "delta" to 2), slot(text(type)))
        } }
        fun stack() = getCurrentPages().map { it.getVm()!!.route }.toList()
        // held, it shows `navigator-hover` (after its start time); released, it keeps it for its stay time
        val navigator = byText("navigate").parent as View
        drag(byText("navigate"), 0, 1, emptyList()) { assertEquals(0.7f, navigator.alpha) }
        assertEquals(0.7f, navigator.alpha)
        // After 600 ms the hover style has been removed and the alpha is back to 1.
        idle(600)
        assertEquals(1f, navigator.alpha)
        tap(byText("navigate"))
        // The earlier drag was also a tap, so pages/b was opened; tapping on pages/b then pushes a
        // second pages/b.
        assertEquals(listOf("pages/a", "pages/b", "pages/b"), stack())
        tap(byText("navigateBack"))
        // delta 2 pops both pages/b entries.
        assertEquals(listOf("pages/a"), stack())
        tap(byText("redirect"))
        assertEquals(listOf("pages/a", "pages/b"), stack())
        tap(byText("switchTab"))
        // Switching to a tab leaves only that tab page in the stack.
        assertEquals(listOf("pages/t"), stack())
        tap(byText("reLaunch"))
        assertEquals(listOf("pages/b"), stack())
        // The relaunched page renders its own route as text.
        assert("pages/b" in texts())
    }

    @Test
    fun pickerViewColumnMoveReportsEveryColumnFromTheGivenValue() {
        launch { listOf(_cV("picker-view", _uM("style" to _uM("width" to 300, "height" to 200), "value" to _uA<Number>(1, 2), "onChange" to fun(e: UniPickerViewChangeEvent) { events.add(e.value.toList()) }), slot(
            _cV("picker-view-column", null, slot(*(0..3).map { text("a$it") }.toTypedArray())),
            _cV("picker-view-column", null, slot(*(0..3).map { text("b$it") }.toTypedArray())),
        ))) }
        val content = byClass("uni-picker-view-content")
        // the `flex: 1` columns share the wrapper, which fills the picker
        assertEquals(listOf(150, 150), byClass("uni-picker-view-column").map { it.width })
        val item = byText("a0").height.toFloat()
        // Each column's content is shifted up by the selected index times the item height: value
        // [1, 2] gives -item and -2·item.
        assertEquals(listOf(-item, -2 * item), content.map { it.translationY })
        tap(byText("a3"))
        tap(byText("b3"))
        // Tapping an item selects its index in that column, and each event reports all columns:
        // [3, 2], then [3, 3].
        assertEquals(listOf(listOf(3, 2), listOf(3, 3)), events)
        assertEquals(listOf(-3 * item, -3 * item), content.map { it.translationY })
        // a drag moves the items with the finger, no further than the first item, and settles on the nearest one
        val column = byClass("uni-picker-view-column")
        val down = (1.6 * item).toInt()
        // down is 1.6 items, moved in two halves. While the finger is held, the content has moved
        // by exactly that amount; on release, -3 + 1.6 = -1.4 items rounds to index 1.
        drag(column[1], 1, 1, listOf(0 to down / 2, 0 to down - down / 2)) { assertEquals(-3 * item + down, content[1].translationY) }
        // A ten-item pull stops at the first item (translation 0), so column 0 settles on index 0.
        drag(column[0], 1, 1, listOf(0 to (10 * item).toInt())) { assertEquals(0f, content[0].translationY) }
        assertEquals(listOf(listOf(3, 2), listOf(3, 3), listOf(3, 1), listOf(0, 1)), events)
        assertEquals(listOf(0f, -item), content.map { it.translationY })
    }

    @Test
    fun formSubmitGivesFieldValuesByNameAndResetRestoresThem() {
        launch { listOf(_cV("form", _uM("onSubmit" to fun(e: UniFormSubmitEvent) { events.add(e.value) }, "onReset" to fun(_: UniFormResetEvent) { events.add("reset") }), slot(
            _cV("checkbox-group", _uM("name" to "fruits"), slot(
                _cV("checkbox", _uM("value" to "apple", "checked" to true), slot(text("apple"))),
                _cV("checkbox", _uM("value" to "pear"), slot(text("pear"))),
            )),
            _cV("radio-group", _uM("name" to "size"), slot(
                _cV("radio", _uM("value" to "S"), slot(text("S"))),
                _cV("radio", _uM("value" to "L", "checked" to true), slot(text("L"))),
            )),
            _cV("switch", _uM("name" to "on")),
            _cV("checkbox", _uM("name" to "agree"), slot(text("agree"))),
            _cV("slider", _uM("name" to "level", "value" to 20)),
            _cE("view", _uM("form-type" to "submit"), _uA(text("submit"))),
            _cE("view", _uM("form-type" to "reset"), _uA(text("reset"))),
        ))) }
        // Pops the newest event, a submit object, and reads the fields in a fixed order.
        fun submitted(): List<Any?> = (events.removeAt(events.size - 1) as UTSJSONObject).let { listOf(it["fruits"], it["size"], it["on"], it["agree"], it["level"]) }
        tap(byText("submit"))
        // These are the initial values: the checked apple, L, the switch off, the unchecked box,
        // and slider 20.
        assertEquals(listOf(listOf("apple"), "L", false, false, 20), submitted())
        tap(byText("pear"))
        tap(byText("S"))
        tap(byClass("uni-switch-input").single())
        tap(byText("agree"))
        // A tap at the far right of the track sets the slider to 100.
        byClass("uni-slider-track").single().let { tap(it, it.width - 1) }
        tap(byText("submit"))
        assertEquals(listOf(listOf("apple", "pear"), "S", true, true, 100), submitted())
        tap(byText("reset"))
        // submitted already removed the earlier events, so the reset event is the only entry left.
        assertEquals("reset", events.removeAt(0))
        tap(byText("submit"))
        // After reset, the form gives back its initial values.
        assertEquals(listOf(listOf("apple"), "L", false, false, 20), submitted())
        idle(300)
        assertEquals(0f, byClass("uni-switch-thumb").single().translationX)
    }

    @Test
    fun progressShowsItsPercentAndActiveRunsUpToItThenEnds() {
        // render reads percent.value, so changing the ref re-renders the first bar.
        val percent = ref(40)
        launch { listOf(
            _cV("progress", _uM("percent" to percent.value, "show-info" to true)),
            _cV("progress", _uM("percent" to 150, "active" to true, "duration" to 10, "onActiveend" to fun(e: UniProgressActiveendEvent) { events.add(e.curPercent) })),
        ) }
        assertEquals("40%", texts().first { it.endsWith("%") })
        val bars = byClass("uni-progress-bar")
        val inner = byClass("uni-progress-inner-bar")
        assertEquals(0.4, inner[0].width.toDouble() / bars[0].width, 0.02)
        percent.value = 75
        idle()
        assertEquals(0.75, inner[0].width.toDouble() / bars[0].width, 0.02)
        idle(1500)
        // The active bar runs up to 100 although percent is 150, and then reports 100 once.
        assertEquals(listOf(100), events)
        assertEquals(bars[1].width, inner[1].width)
    }

    @Test
    fun sliderTapGivesAValueOnTheStepWithinMinAndMaxUnlessDisabled() {
        val disabled = ref(false)
        // With min 10, max 50 and step 15, the reachable values are 10, 25 and 40.
        launch { listOf(_cV("slider", _uM("min" to 10, "max" to 50, "step" to 15, "value" to 25, "show-value" to true, "disabled" to disabled.value,
            "onChange" to fun(e: UniSliderChangeEvent) { events.add(e.value) }, "onChanging" to fun(e: UniSliderChangeEvent) { events.add("~" + e.value) }))) }
        assert("25" in texts())
        val track = byClass("uni-slider-track").single()
        val block = byClass("uni-slider-thumb").single().width
        // Taps the track at the block's centre offset plus ratio times the block's travel.
        fun at(ratio: Double) = tap(track, (block / 2 + ratio * (track.width - block)).toInt(), block / 2)
        at(0.45)
        at(1.0)
        at(0.0)
        // 0.45 gives 10 + 0.45·40 = 28, which snaps to 25. 1.0 gives 50, which is beyond the last
        // step, so 40. 0.0 gives 10.
        assertEquals(listOf(25, 40, 10), events)
        assert("10" in texts())
        // a drag of the block: the value follows the finger on the step grid until the end, then the release reports it
        val thumb = byClass("uni-slider-thumb").single()
        // Moving half the travel from 10 reaches 30, which is nearest 25. Moving a full track
        // width more passes the end and gives 40, which the release then reports.
        fun drag() = drag(thumb, block / 2, block / 2, listOf((0.5 * (track.width - block)).toInt() to 0, track.width to 0)) { assert("40" in texts()) }
        drag()
        assertEquals(listOf(25, 40, 10, "~25", "~40", 40), events)
        disabled.value = true
        idle()
        at(0.45)
        drag()
        // While disabled, neither the tap nor the drag adds an event.
        assertEquals(6, events.size)
    }
}
