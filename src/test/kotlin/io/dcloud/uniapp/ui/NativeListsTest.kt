/*
 * Mounts list-view, sticky-section, waterflow and swiper pages into a FrameLayout inside a
 * Robolectric activity and checks the native views they produce. Each test renders through a local
 * Page class whose render calls the given lambda; refs read in that lambda are what later ref
 * changes take effect through. After a ref change or a scroll, idle advances the paused main
 * looper by simulated time so layout, animations and autoplay timers run before the assertions.
 * Views are found by walking the tree from the content view, and event handlers append short
 * strings to the per-test log.
 */
package io.dcloud.uniapp.ui

import android.app.Activity
import android.graphics.PointF
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import io.dcloud.uniapp.runtime.UniSwiperChangeEvent
import io.dcloud.uniapp.touch
import io.dcloud.uniapp.ui.view.list.UniRecyclerView
import io.dcloud.uniapp.ui.view.refresh.wrapper.BounceSmartRecyclerView
import io.dcloud.uniapp.ui.view.swiper2.SwiperCircleIndicator
import io.dcloud.uniapp.ui.view.waterflow.UniWaterFlowView
import io.dcloud.uniapp.vue.ComponentInternalInstance
import io.dcloud.uniapp.vue.CreateVueComponent
import io.dcloud.uniapp.vue.VueComponent
import io.dcloud.uniapp.vue.VueComponentOptions
import io.dcloud.uniapp.vue._cE
import io.dcloud.uniapp.vue.createApp
import io.dcloud.uniapp.vue.mount
import io.dcloud.uniapp.vue.ref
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

@RunWith(RobolectricTestRunner::class)
class NativeListsTest {
    /**
     * JUnit builds a new test-class instance for each test, so every test gets its own activity,
     * content view and empty log.
     */
    private val activity: Activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val content = FrameLayout(activity).also { activity.setContentView(it) }
    private val log = mutableListOf<String>()

    /**
     * idleFor moves the looper clock forward by the given time and runs every task due within it,
     * including delayed ones such as scroll animations and autoplay ticks.
     */
    private fun idle(ms: Long = 50) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /** Mounts a page whose render is [render] and lets it lay out. */
    private fun mount(render: () -> Any?) {
        // Declared inside mount so it captures this call's render lambda; every render of the page
        // calls it.
        class Page(ins: ComponentInternalInstance) : VueComponent(ins) {
            override fun `$render`(): Any? = render()
        }
        createApp(CreateVueComponent(Page::class.java, {
            VueComponentOptions(null, true, null, true, "component", _uM(), _uM(), _uA(), _uM(), _uM(), _uM())
        }, { i, _ -> Page(i) })).mount(content)
        // Mounting only queues the work; the idle lets the first layout pass run so the native
        // views exist and have sizes.
        idle()
    }

    /**
     * Pre-order walk that includes v itself, so find returns the first match in
     * parent-before-child, left-to-right order.
     */
    private fun all(v: View): List<View> = listOf(v) + ((v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { all(g.getChildAt(it)) } } ?: emptyList())

    private inline fun <reified T : View> find(v: View = content): T? = all(v).filterIsInstance<T>().firstOrNull()

    /**
     * Gathers TextView texts in tree order; views that are neither a TextView nor a ViewGroup add
     * nothing, so an empty list means no text is shown under v.
     */
    private fun texts(v: View): List<String> = when (v) {
        is TextView -> listOf(v.text.toString())
        is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
    }

    /**
     * Every item gets the key and an id of the form i<index>, which scroll-into-view looks up;
     * with the default height, 30 items make 30 × 50 = 1500 of content.
     */
    private fun items(n: Int, tag: String, height: (Int) -> Int = { 50 }) =
        (0 until n).map { _cE(tag, _uM("key" to it, "id" to "i$it", "style" to _uM("height" to height(it))), _uA(_cE("text", null, "item $it"))) }

    /** Swiper pages, each a text "page i" with the given attributes. */
    private fun pages(n: Int, text: (Int) -> Map<String, Any?>? = { null }) =
        (0 until n).map { _cE("swiper-item", _uM("key" to it), _uA(_cE("text", text(it), "page $it"))) }

    /** A finger drag through the window at the view's place on screen (y relative to the view). */
    private fun drag(view: View, fromY: Float, toY: Float) {
        // Twelve points run from fromY to toY in ten equal steps, and the last point repeats the
        // end, so the final move covers no distance; 20 to 220 goes up in steps of 20. The long
        // idle lets release and spring-back animations finish.
        touch(view, (0..11).map { PointF(50f, fromY + (toY - fromY) * minOf(it, 10) / 10) })
        idle(800)
    }

    @Test
    fun listViewShowsRecycledItemsScrollsAndRefreshes() {
        val top = ref<Any?>(0)
        val into = ref("")
        val triggered = ref(false)
        mount {
            _cE("list-view", _uM(
                "style" to _uM("width" to 300, "height" to 400), "refresher-enabled" to true,
                "refresher-triggered" to triggered.value, "scroll-top" to top.value, "scroll-into-view" to into.value,
                "onScroll" to fun(_: Any?) { if (log.lastOrNull() != "scroll") log.add("scroll") },
                "onScrolltolower" to fun(_: Any?) { log.add("lower") },
                "onRefresherrefresh" to fun(_: Any?) { log.add("refresh") },
                "onRefresherrestore" to fun(_: Any?) { log.add("restore") },
            ), items(30, "list-item"))
        }
        // The list view is 400 high and each item 50, so about 8 items fit; the recycler binds
        // only those plus a few spares, which is why item 29 is absent and the child count stays
        // under 15.
        val list = find<UniRecyclerView>()!!
        val shown = texts(list)
        assertTrue(shown.contains("item 0") && !shown.contains("item 29"))
        assertTrue(list.childCount < 15)
        // The largest offset is 1500 − 400 = 1100, so a 2000 scroll stops there and reaches the
        // last item, which also fires scrolltolower.
        list.scrollBy(0, 2000)
        idle()
        assertEquals(1100, list.computeVerticalScrollOffset())
        assertTrue(texts(list).contains("item 29"))
        // The onScroll handler skips an entry when the last one is already scroll, so many scroll
        // callbacks log as one.
        assertEquals(listOf("scroll", "lower"), log)
        top.value = 120
        idle()
        assertEquals(120, list.computeVerticalScrollOffset())
        into.value = "i10"
        idle(500)
        // Item i10 starts at 10 × 50 = 500, so scroll-into-view puts the offset there.
        assertEquals(500, list.computeVerticalScrollOffset())
        top.value = 0
        idle()
        log.clear()
        // The drag goes on the refresh wrapper, not the inner list, pulling down 200 from the top,
        // which is enough to start a refresh.
        drag(find<BounceSmartRecyclerView>()!!, 20f, 220f)
        assertEquals(listOf("refresh"), log)
        triggered.value = true
        idle()
        // Setting triggered true and then false closes the refresh; the long idle lets the list
        // slide back, so restore follows refresh and the list's translation returns to 0.
        triggered.value = false
        idle(800)
        assertEquals(listOf("refresh", "restore"), log)
        assertEquals(0f, list.translationY)
    }

    @Test
    fun stickyHeaderStaysAtTheTopWhileItsSectionScrollsAndLeavesWhenAFingerScrollsBack() {
        mount {
            _cE("list-view", _uM("style" to _uM("width" to 300, "height" to 400)), (0 until 3).map { s ->
                _cE("sticky-section", _uM("key" to s), listOf(_cE("sticky-header", _uM("style" to _uM("height" to 40)), _uA(_cE("text", null, "head $s")))) + items(10, "list-item"))
            })
        }
        val list = find<UniRecyclerView>()!!
        // Each section is one 40 high header plus 10 items of 50, so sections begin at 0, 540 and
        // 1080 in content offsets.
        val layer = find<BounceSmartRecyclerView>()!!.getStickyHeaderLayout()!!
        drag(list, 350f, 150f)
        // After scrolling 200 into section 0, its header is drawn in the sticky layer and not in
        // the list.
        assertEquals(listOf("head 0"), texts(layer))
        val at = IntArray(2).also { find<TextView>(layer)!!.getLocationOnScreen(it) }[1]
        // The stuck header sits at the list's own top edge on screen.
        assertEquals(IntArray(2).also { list.getLocationOnScreen(it) }[1], at)
        // Down into the third section, so the first header sticks again on the way back without its holder.
        repeat(3) { drag(list, 350f, 50f) }
        // Each drag moves the content up by up to 300, and section 2 begins at 2 × 540 = 1080, so
        // its header is the one stuck.
        assertEquals(listOf("head 2"), texts(layer))
        // Six drags back move further than the offset, so the list comes to rest at 0; at the top
        // no header sticks, and head 0 is shown in the list again.
        repeat(6) { drag(list, 50f, 350f) }
        assertEquals(0, list.computeVerticalScrollOffset())
        assertEquals(emptyList<String>(), texts(layer))
        assertTrue(texts(list).contains("head 0"))
    }

    @Test
    fun waterflowLaysOutColumnsWithGapsAndPaddingAndScrolls() {
        mount {
            _cE("waterflow", _uM(
                "style" to _uM("width" to 300, "height" to 400), "cross-axis-count" to 2, "cross-axis-gap" to 10,
                "main-axis-gap" to 8, "padding" to _uA(5, 6, 7, 4),
            ), items(20, "flow-item") { if (it % 3 == 0) 60 else 100 })
        }
        val flow = find<UniWaterFlowView>()!!
        // Returns the attached child whose adapter position is i; first throws if that item is not
        // laid out on screen.
        fun item(i: Int) = (0 until flow.childCount).map { flow.getChildAt(it) }.first { flow.getChildAdapterPosition(it) == i }
        // Padding is top 5, right 6, bottom 7, left 4, so the first column starts at x 4 and y 5.
        assertEquals(4, item(0).left)
        assertEquals(5, item(0).top)
        // Column width is (300 − 4 − 6 − 10) / 2 = 140, and the second column starts at 4 + 140 +
        // 10 = 154.
        assertEquals(140, item(0).width)
        assertEquals(154, item(1).left)
        // Item 2 goes under the shorter first column.
        assertEquals(4, item(2).left)
        // Item 0 is 60 high (index divisible by 3) and item 1 is 100, so item 2 takes column 0,
        // below item 0 plus the main-axis gap of 8.
        assertEquals(5 + 60 + 8, item(2).top)
        val before = item(4).top
        flow.scrollBy(0, 100)
        idle()
        // Scrolling by 100 moves every attached child up by exactly that amount.
        assertEquals(before - 100, item(4).top)
    }

    @Test
    fun waterflowTakesACrossAxisCountChange() {
        val count = ref(3)
        mount {
            _cE("waterflow", _uM("style" to _uM("width" to 300, "height" to 400), "cross-axis-count" to count.value), items(20, "flow-item"))
        }
        val flow = find<UniWaterFlowView>()!!
        // With no padding or gap, three columns across 300 are 100 each; after the count drops to
        // 2 they become 150.
        assertEquals(100, flow.getChildAt(0).width)
        count.value = 2
        idle()
        assertEquals(150, flow.getChildAt(0).width)
        // an aligned grid takes a new orientation
        flow.updateLayout(RecyclerView.VERTICAL, "aligned", 2, 0f, 0f, FloatArray(4))
        flow.updateLayout(RecyclerView.HORIZONTAL, "aligned", 2, 0f, 0f, FloatArray(4))
        assertEquals(RecyclerView.HORIZONTAL, (flow.layoutManager as GridLayoutManager).orientation)
    }

    @Test
    fun swiperAutoplaysCircularlyWithIndicatorAndEvents() {
        val current = ref(0)
        mount {
            _cE("swiper", _uM(
                "style" to _uM("width" to 300, "height" to 200), "circular" to true, "autoplay" to true, "interval" to 1000,
                "duration" to 300, "indicator-dots" to true, "current" to current.value,
                "onChange" to fun(e: UniSwiperChangeEvent) { log.add("change ${e.current} ${e.source}") },
                "onAnimationfinish" to fun(e: UniSwiperChangeEvent) { log.add("end ${e.current}") },
                "onTransition" to fun(_: Any?) { if (log.lastOrNull() != "move") log.add("move") },
            ), pages(3))
        }
        val dots = find<SwiperCircleIndicator>()!!
        assertEquals(View.VISIBLE, dots.visibility)
        // With an interval of 1000 and a duration of 300, each idle of 1000 covers one autoplay
        // step and its animation; circular wraps page 2 to 0.
        repeat(3) { idle(1000) }
        // The transition handler logs move once per run of consecutive transitions, so each step
        // logs change, then move, then end.
        assertEquals(listOf("change 1 autoplay", "move", "end 1", "change 2 autoplay", "move", "end 2", "change 0 autoplay", "move", "end 0"), log)
        assertEquals(0, dots.current)
        log.clear()
        // Autoplay is stopped first so the next timer tick cannot move the page while the bound
        // current changes.
        find<io.dcloud.uniapp.ui.view.swiper2.Swiper2View>()!!.stopAutoPlay()
        current.value = 2
        // 600 is longer than the 300 transition, so the animation has finished and logged its end.
        idle(600)
        assertEquals("end 2", log.last())
        assertEquals(2, dots.current)
        // two pages go round too
        log.clear()
        content.removeAllViews()
        mount {
            _cE("swiper", _uM("style" to _uM("width" to 300, "height" to 200), "circular" to true, "autoplay" to true, "interval" to 1000,
                "onChange" to fun(e: UniSwiperChangeEvent) { log.add("change ${e.current}") }), pages(2))
        }
        repeat(3) { idle(1000) }
        // With two circular pages autoplay alternates 1, 0, 1 and never stops at an end.
        assertEquals(listOf("change 1", "change 0", "change 1"), log)
    }

    @Test
    fun verticalSwiperKeepsTheFirstSwipe() {
        val vertical = ref(true)
        // Each call clears the log and the content, mounts a fresh swiper with the given
        // attributes, and swipes up from 180 to 20 once; its return value is the change events
        // from that one swipe.
        fun swipe(attrs: Map<String, Any?>): List<String> {
            log.clear()
            content.removeAllViews()
            mount {
                _cE("swiper", _uM("style" to _uM("width" to 300, "height" to 200)) + attrs + _uM("vertical" to vertical.value,
                    "onChange" to fun(e: UniSwiperChangeEvent) { log.add("change ${e.current}") }),
                    pages(3))
            }
            // When the page is mounted with vertical false, this sets it vertical only after that
            // first layout, just before the swipe.
            vertical.value = true
            idle()
            drag(find<io.dcloud.uniapp.ui.view.swiper2.Swiper2View>()!!, 180f, 20f)
            idle(600)
            return log.toList()
        }
        // Starting on page 1, an upward swipe moves one page forward, to 2.
        assertEquals(listOf("change 2"), swipe(_uM("current" to 1)))
        // A circular one starts on its first page.
        assertEquals(listOf("change 1"), swipe(_uM("circular" to true)))
        // turned vertical after it showed page 1
        vertical.value = false
        assertEquals(listOf("change 2"), swipe(_uM("current" to 1)))
        // on the last page, a tap whose finger drifts up a pixel is still a tap
        log.clear()
        content.removeAllViews()
        mount {
            _cE("swiper", _uM("style" to _uM("width" to 300, "height" to 200), "vertical" to true, "current" to 2),
                pages(3) { _uM("onClick" to { log.add("tap $it") }) })
        }
        // The finger moves from y 10 to 9 and stays there: a one-pixel drift that is still handled
        // as a tap.
        touch(find<io.dcloud.uniapp.ui.view.swiper2.Swiper2View>()!!, listOf(PointF(20f, 10f), PointF(20f, 9f), PointF(20f, 9f)))
        idle()
        assertEquals(listOf("tap 2"), log)
    }

    @Test
    fun programmaticScrollsLandOnTheOffsetAndWaitForTheirAnimation() {
        mount {
            _cE("view", null, _uA(
                _cE("list-view", _uM("style" to _uM("width" to 300, "height" to 200)), items(20, "list-item")),
                _cE("waterflow", _uM("style" to _uM("width" to 300, "height" to 200), "cross-axis-count" to 1), items(20, "flow-item")),
            ))
        }
        // The view's own paddings count on their own axes.
        val flow = find<UniWaterFlowView>()!!
        // Left padding only; it lies on the cross axis of a vertical flow, so the vertical offset
        // that follows must not include it.
        flow.setPadding(30, 0, 0, 0)
        idle()
        flow.scrollToContentOffset(0f, 100f, false, null)
        idle()
        assertEquals(100, flow.computeVerticalScrollOffset())
        // A backward animated scroll takes as long as a forward one of the same distance.
        val list = find<UniRecyclerView>()!!
        // Twenty items of 50 in a 200 high view allow offsets up to 800, so this scroll reaches
        // 400 exactly.
        list.scrollBy(0, 400)
        idle()
        var done = false
        list.scrollToContentOffset(0f, 0f, true) { done = true }
        idle(200)
        // The callback only runs when the animation ends, so after 200 it has not run and by 600
        // it has.
        assertFalse(done)
        idle(400)
        assertTrue(done)
        assertEquals(0, list.computeVerticalScrollOffset())
    }
}
