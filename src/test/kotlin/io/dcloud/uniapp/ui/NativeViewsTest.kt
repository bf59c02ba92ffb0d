/*
 * Mounts Vue pages into a Robolectric activity and checks native scroll views, refresh wrappers,
 * touch dispatch into overflowing children, the web view, inputs, screenshot and screen helpers,
 * and the native library loader. Each test renders through the top-level Page, then idle advances
 * the paused main looper so layout, animations and posted work run. find and all walk the view
 * tree from the content view; handlers built by on append each event's type to log. Sizes written
 * in styles are dp, so scroll positions and sizes are compared against dp values multiplied by the
 * display density.
 */
package io.dcloud.uniapp.ui

import android.app.Activity
import android.graphics.Canvas
import android.graphics.PointF
import android.os.Looper
import android.text.method.PasswordTransformationMethod
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import io.dcloud.px.KeyboardManager
import io.dcloud.uniapp.runtime.UniElementImpl
import io.dcloud.uniapp.runtime.UniEvent
import io.dcloud.uniapp.runtime.UniTouch
import io.dcloud.uniapp.runtime.UniTouchEvent
import io.dcloud.uniapp.runtime.UniWebViewElement
import io.dcloud.uniapp.runtime.UniWebViewElementLoadDataOptions
import io.dcloud.uniapp.runtime.UniWebViewErrorEvent
import io.dcloud.uniapp.runtime.UniWebViewMessageEvent
import io.dcloud.uniapp.runtime.UniWebViewServiceMessageEvent
import io.dcloud.uniapp.touch
import io.dcloud.uniapp.ui.component.InputComponent
import io.dcloud.uniapp.ui.component.UniInputEvent
import io.dcloud.uniapp.ui.component.WebViewComponent
import io.dcloud.uniapp.ui.view.UniView
import io.dcloud.uniapp.ui.view.input.UniEditText
import io.dcloud.uniapp.ui.view.refresh.wrapper.BounceSmartScrollerView
import io.dcloud.uniapp.ui.view.scroller.UniHorizontalScrollerView
import io.dcloud.uniapp.ui.view.scroller.UniScrollerView
import io.dcloud.uniapp.ui.view.webview.UniInternalWebView
import io.dcloud.uniapp.ui.view.webview.UniWebView
import io.dcloud.uniapp.util.SoLoader
import io.dcloud.uniapp.util.ViewUtils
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
import java.io.ByteArrayOutputStream
import java.io.PrintStream
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * Page component whose every render calls the lambda it was built with; mount passes that lambda
 * in through the factory, so the refs read inside it drive later changes.
 */
class Page(ins: ComponentInternalInstance, val render: () -> Any?) : VueComponent(ins) {
    override fun `$render`(): Any? = render()
}

@RunWith(RobolectricTestRunner::class)
class NativeViewsTest {
    private val activity: Activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val content = FrameLayout(activity).also { activity.setContentView(it) }
    private val log = mutableListOf<String>()
    /**
     * A getter, so the density is read from the activity's display metrics on each use; a style
     * size of 50 is 50 × density pixels.
     */
    private val density get() = activity.resources.displayMetrics.density

    /**
     * A shorter default idle than for lists; tests that wait for animations pass a longer time.
     */
    private fun idle(ms: Long = 20) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    private fun mount(render: () -> Any?) {
        createApp(CreateVueComponent(Page::class.java, {
            VueComponentOptions(null, true, null, true, "component", _uM(), _uM(), _uA(), _uM(), _uM(), _uM())
        }, { i, _ -> Page(i, render) })).mount(content)
        idle()
    }

    private fun all(v: View): List<View> = listOf(v) + ((v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { all(g.getChildAt(it)) } } ?: emptyList())

    private inline fun <reified T : View> find(): T? = all(content).filterIsInstance<T>().firstOrNull()

    /**
     * Builds one handler entry per type, capitalising its first letter behind on: scrolltolower
     * becomes onScrolltolower. Each handler logs e.type, and the map is added to an attribute map
     * with plus.
     */
    private fun on(vararg types: String) = types.associate { t -> "on" + t.replaceFirstChar { it.uppercase() } to { e: UniEvent -> log.add(e.type) } }

    /**
     * n plain views, each with the id i<index> used by scroll-into-view and the same style; 20
     * rows of height 50 make 1000 dp of content.
     */
    private fun rows(n: Int, style: Map<String, Any?>) = _uA(*(0 until n).map { _cE("view", _uM("id" to "i$it", "style" to style)) }.toTypedArray())

    private fun drag(v: View, from: Float, to: Float, vertical: Boolean = true) {
        // Twelve points in ten equal steps with the last repeated, moving y at x 10 when vertical
        // and x at y 10 otherwise.
        touch(v, (0..11).map { val p = from + (to - from) * minOf(it, 10) / 10; if (vertical) PointF(10f, p) else PointF(p, 10f) })
        idle(50)
    }

    @Test
    fun scrollView_scrollsAndReportsEdges() {
        val top = ref<Any?>(null)
        val into = ref("")
        mount {
            _cE("scroll-view", _uM("scroll-y" to true, "scroll-top" to top.value, "scroll-into-view" to into.value,
                "style" to _uM("width" to 200, "height" to 200)) + on("scroll", "scrolltoupper", "scrolltolower", "scrollend"), rows(20, _uM("height" to 50)))
        }
        val sv = find<UniScrollerView>()!!
        // The scroll height is the full content, 20 × 50 dp, in pixels; the delta of 1 allows for
        // rounding.
        assertEquals(1000 * density, sv.scrollHeight.toFloat(), 1f)
        drag(sv, 150f, 30f)
        assertTrue(sv.scrollY > 0)
        assertTrue("scroll" in log)
        idle(300)
        assertTrue("scrollend" in log)
        top.value = 900
        idle(300)
        // 900 is past the largest offset of 1000 − 200 = 800 dp, so the scroll stops at 800 and
        // reaches the lower edge.
        assertEquals((800 * density).toInt(), sv.scrollY)
        assertTrue("scrolltolower" in log)
        into.value = "i2"
        idle(300)
        // Row i2 starts at 2 × 50 = 100 dp.
        assertEquals((100 * density).toInt(), sv.scrollY)
        top.value = 0
        idle(300)
        assertTrue("scrolltoupper" in log)
        // a fling handed up by a nested child, while a stop check is pending, still ends in scrollend
        log.clear()
        // A small offset first, so the fling starts away from the top edge; the 3000 idle is long
        // enough for it to stop and for the stop check to fire.
        sv.scrollTo(0, 10)
        sv.fling(2000)
        idle(3000)
        assertTrue("scrollend" in log)
    }

    @Test
    fun firstScrollIntoView_actsOnTheLaidOutView() {
        val into = ref("")
        mount {
            _cE("view", null, _uA(
                _cE("scroll-view", _uM("scroll-y" to true, "scroll-into-view" to into.value, "style" to _uM("width" to 200, "height" to 200)), rows(20, _uM("height" to 50))),
                _cE("scroll-view", _uM("direction" to "horizontal", "scroll-into-view" to into.value, "style" to _uM("width" to 200, "height" to 60)),
                    rows(10, _uM("width" to 100, "height" to 50)))))
        }
        // Both scroll views read the same ref, so one change scrolls both: the vertical one to 2 ×
        // 50 dp and the horizontal one, with rows 100 wide, to 2 × 100 dp.
        into.value = "i2"
        idle()
        assertEquals((100 * density).toInt(), find<UniScrollerView>()!!.scrollY)
        assertEquals((200 * density).toInt(), find<UniHorizontalScrollerView>()!!.scrollX)
    }

    @Test
    fun horizontalScrollView_scrollLeftAndTouch() {
        val left = ref<Any?>(null)
        mount {
            _cE("scroll-view", _uM("direction" to "horizontal", "scroll-left" to left.value, "style" to _uM("width" to 200, "height" to 60))
                + on("scroll", "scrolltolower", "scrollend"), rows(10, _uM("width" to 100, "height" to 50)))
        }
        val hv = find<UniHorizontalScrollerView>()!!
        assertEquals(1000 * density, hv.scrollWidth.toFloat(), 1f)
        left.value = 300
        idle(300)
        assertEquals((300 * density).toInt(), hv.scrollX)
        // After the first (deferred) scroll the view counts as ready: the next one is immediate.
        left.value = 900
        idle()
        // 900 is clamped to 1000 − 200 = 800 dp, the right end, which fires scrolltolower.
        assertEquals((800 * density).toInt(), hv.scrollX)
        assertTrue("scrolltolower" in log)
        drag(hv, 150f, 20f, vertical = false)
        assertTrue("scroll" in log)
        // a fling while a stop check is pending still ends in scrollend
        log.clear()
        hv.scrollTo(10, 0)
        hv.fling(2000)
        idle(3000)
        assertTrue("scrollend" in log)
    }

    @Test
    fun refresher_pullRefreshAndClose() {
        val triggered = ref(false)
        mount {
            _cE("scroll-view", _uM("scroll-y" to true, "refresher-enabled" to true, "refresher-triggered" to triggered.value,
                "style" to _uM("width" to 200, "height" to 200)) + on("refresherpulling", "refresherrefresh", "refresherrestore", "refresherabort"), rows(20, _uM("height" to 50)))
        }
        val wrapper = find<BounceSmartScrollerView>()!!
        drag(wrapper, 20f, 160f)
        // The pull of 140 is enough to start a refresh; pulling events come first, during the
        // drag.
        idle(600)
        assertTrue("refresherpulling" in log)
        assertTrue("refresherrefresh" in log)
        assertTrue(wrapper.isRefreshing)
        triggered.value = true
        idle()
        triggered.value = false
        idle(600)
        assertFalse(wrapper.isRefreshing)
        assertEquals("refresherrestore", log.last())
        // Once closed, the inner view is back at its rest position.
        assertEquals(0f, wrapper.innerView.translationY)
        // A short pull (under the threshold) springs back without a refresh: an abort.
        log.clear()
        drag(wrapper, 20f, 40f)
        idle(600)
        // distinct, because pulling fires once per move of the finger.
        assertEquals(listOf("refresherpulling", "refresherabort"), log.distinct())
    }

    @Test
    fun bounceScrollView_dragScrollsItsRowsAndScreenshots() {
        mount {
            _cE("scroll-view", _uM("scroll-y" to true, "bounces" to true, "style" to _uM("width" to 200, "height" to 200)), rows(20, _uM("height" to 50)))
        }
        val wrapper = find<BounceSmartScrollerView>()!!
        drag(wrapper, 150f, 30f)
        assertTrue(wrapper.innerView.scrollY > 0)
        // The screenshot covers the whole content, 1000 dp high, not only the 200 dp viewport.
        assertEquals((1000 * density).toInt(), ViewUtils.takeScreenshot(wrapper)!!.height)
    }

    @Test
    fun view_touchEventsFollowTheFingerUntilItLiftsOrTheScrollerTakesIt() {
        val seen = mutableListOf<UniTouchEvent>()
        mount {
            _cE("scroll-view", _uM("scroll-y" to true, "style" to _uM("width" to 200, "height" to 200))
                + listOf("onTouchstart", "onTouchmove", "onTouchend", "onTouchcancel").associateWith { { e: UniTouchEvent -> seen.add(e) } },
                rows(20, _uM("height" to 50)))
        }
        val sv = find<UniScrollerView>()!!
        val loc = IntArray(2).also { sv.getLocationOnScreen(it) }
        // Converts each touch to coordinates relative to the scroll view, so the values can be
        // matched against the drag's points.
        fun at(t: UniTouch) = listOf(t.clientX - loc[0], t.clientY - loc[1], t.screenX - loc[0], t.screenY - loc[1])
        drag(sv, 20f, 25f)
        // The drag's twelve points arrive as one start, ten moves and one end; the five-unit move
        // is too small to start a scroll.
        assertEquals(listOf("touchstart") + List(10) { "touchmove" } + "touchend", seen.map { it.type })
        assertEquals(seen[0].touches, seen[0].changedTouches)
        assertEquals(listOf(10f, 20f, 10f, 20f), at(seen[0].touches.single()))
        // The fifth move is at 20 + (25 − 20) × 5 / 10 = 22.5.
        assertEquals(listOf(10f, 22.5f, 10f, 22.5f), at(seen[5].touches.single()))
        // At the end the lifted finger is gone from touches and appears only in changedTouches.
        assertTrue(seen.last().touches.isEmpty())
        assertEquals(listOf(10f, 25f, 10f, 25f), at(seen.last().changedTouches.single()))
        seen.clear()
        drag(sv, 150f, 30f)
        assertTrue(sv.scrollY > 0)
        // A drag long enough to scroll is taken by the scroller, which ends the page's touch
        // sequence with touchcancel instead of touchend.
        assertEquals(listOf("touchstart", "touchcancel"), seen.map { it.type }.filter { it != "touchmove" })
        assertTrue(seen.last().touches.isEmpty())
    }

    @Test
    fun view_aChildTurningHiddenLeavesItsSiblingOverflowing() {
        val first = ref("visible")
        mount {
            _cE("view", null, _uA(
                _cE("view", _uM("style" to _uM("width" to 100, "height" to 100, "overflow" to first.value))),
                _cE("view", _uM("style" to _uM("width" to 100, "height" to 100, "overflow" to "visible")))))
        }
        // The outer view is the UniView with exactly two children.
        val parent = all(content).filterIsInstance<UniView>().first { it.childCount == 2 }
        assertFalse(parent.clipChildren)
        first.value = "hidden"
        idle()
        // The second child still overflows, so the parent keeps drawing outside children's bounds
        // even after the first one turns hidden.
        assertFalse(parent.clipChildren)
    }

    private fun box(l: Int, t: Int, w: Int, h: Int, vararg more: Pair<String, Any?>) =
        _uM("style" to _uM("position" to "absolute", "left" to l, "top" to t, "width" to w, "height" to h, *more))
    private val visible = "overflow" to "visible"

    @Test
    fun view_overflowContentTakesTouchesOnlyWhileShown() {
        val display = ref("flex")
        mount {
            _cE("view", _uM("style" to _uM("width" to 300, "height" to 300)), _uA(
                _cE("view", box(0, 0, 100, 100, visible), _uA(_cE("view", box(0, 0, 200, 50, visible, "display" to display.value) + on("touchstart"))))))
        }
        // The child is 200 wide inside a 100 wide box, so x 150 dp lies only on its overflowing
        // part; touch points are in pixels, hence the density.
        touch(content, listOf(PointF(150 * density, 25 * density)))
        assertEquals(listOf("touchstart"), log)
        display.value = "none"
        idle()
        log.clear()
        touch(content, listOf(PointF(150 * density, 25 * density)))
        // With display none the overflowing child is gone, so the same point reaches nothing that
        // logs.
        assertEquals(listOf<String>(), log)
    }

    @Test
    fun view_overflowContentUnderASiblingsOverflowGetsNoTouch() {
        mount {
            _cE("view", _uM("style" to _uM("width" to 300, "height" to 300)), _uA(
                _cE("view", box(0, 0, 100, 100, visible), _uA(_cE("view", box(0, 0, 200, 50, visible) + on("touchstart")))),
                _cE("view", box(0, 100, 100, 100), _uA(
                    _cE("view", box(0, 0, 50, 50, visible), _uA(_cE("view", box(100, -90, 100, 100, visible)))),
                    _cE("view", box(100, -90, 100, 100))))))
        }
        val outer = all(content).filterIsInstance<UniView>().first { it.childCount == 2 }
        touch(outer, listOf(PointF(150 * density, 25 * density)))
        idle()
        // The touch lands on the later sibling's overflowing content, so the first sibling's
        // overflowing child gets no touchstart.
        assertEquals(listOf<String>(), log)
    }

    @Test
    fun webView_loadsEventsAndCommands() {
        val details = mutableListOf<Any>()
        mount {
            _cE("web-view", _uM("id" to "w", "src" to "https://example.com/a/b?q=1",
                "onLoading" to { e: UniEvent -> log.add(e.type) }, "onLoad" to { e: UniEvent -> log.add(e.type) },
                "onError" to { e: UniWebViewErrorEvent -> details.add(e.detail) },
                "onMessage" to { e: UniWebViewMessageEvent -> details.add(e.detail.data[0]) },
                "onDownload" to { e: UniEvent -> log.add(e.type) }, "onContentheightchange" to { e: UniEvent -> log.add(e.type) }))
        }
        val wv = find<UniInternalWebView>()!!
        val shadow = shadowOf(wv)
        val el = UniElementImpl.of(wv) as UniWebViewElement
        val component = (el as UniElementImpl).getComponent() as WebViewComponent
        assertEquals("https://example.com/a/b?q=1", shadow.lastLoadedUrl)
        // Robolectric's web view loads nothing: its client callbacks are driven here as a load would.
        shadow.webViewClient.onPageStarted(wv, "https://example.com/a/b?q=1", null)
        shadow.webViewClient.onPageFinished(wv, "https://example.com/a/b?q=1")
        assertEquals(listOf("loading", "load"), log)
        // Finishing a page injects a script that calls the bridge's content height method.
        assertTrue(shadow.lastEvaluatedJavascript.contains("__uniapp_x_.onContentHeightChange"))
        val request = object : android.webkit.WebResourceRequest {
            override fun getUrl() = android.net.Uri.parse("https://example.com/a/b?q=1")
            override fun isForMainFrame() = true
            override fun isRedirect() = false
            override fun hasGesture() = false
            override fun getMethod() = "GET"
            override fun getRequestHeaders() = emptyMap<String, String>()
        }
        val error = object : android.webkit.WebResourceError() {
            override fun getErrorCode() = -2
            override fun getDescription() = "host lookup"
        }
        shadow.webViewClient.onReceivedError(wv, request, error)
        val err = details.removeAt(0) as io.dcloud.uniapp.runtime.UniWebViewErrorEventDetail
        // err.url keeps only scheme and host, while fullUrl keeps the whole request URL with path
        // and query.
        assertEquals(listOf(-2, "https://example.com", "https://example.com/a/b?q=1"), listOf(err.errCode, err.url, err.fullUrl))
        shadow.downloadListener.onDownloadStart("https://example.com/f.zip", "ua", "attachment", "application/zip", 10L)
        assertEquals("download", log.last())

        // The page's bridge: a message (type 1), a service message for the page (type 2), the height.
        val bridge = shadow.getJavascriptInterface("__uniapp_x_") as UniWebView.Bridge
        val service = mutableListOf<UniEvent>()
        // Service messages go to page listeners under this key, so a listener is added there
        // directly.
        component.proxy.pageEventListeners.getOrPut("onWebViewServiceMessage") { mutableListOf() }.add { service.add(it) }
        // Type 1 is delivered to onMessage, whose first data item is the parsed object; type 2 is
        // delivered to the page's service message listeners.
        bridge.postMessage("""{"data":{"a":1}}""", 1)
        bridge.postMessage("""{"args":{"data":{"name":"console"}}}""", 2)
        bridge.onContentHeightChange(321f)
        idle()
        assertEquals(1, (details.single() as io.dcloud.uts.UTSJSONObject).getNumber("a")?.toInt())
        assertEquals("console", (service.single() as UniWebViewServiceMessageEvent).data.getString("args.data.name"))
        assertEquals("contentheightchange", log.last())
        // The height given to the bridge is stored on the element as well as firing
        // contentheightchange.
        assertEquals(321f, el.contentHeight.toFloat())

        el.evalJS("a=1")
        // Two history entries give back and forward something to move to.
        shadow.pushEntryToHistory("https://example.com/1")
        shadow.pushEntryToHistory("https://example.com/2")
        el.reload(); el.back(); el.forward(); el.stop()
        el.loadData(UniWebViewElementLoadDataOptions("<p>x</p>"))
        idle()
        // evalJS loads the code as a javascript: URL wrapped in an immediately called function.
        assertEquals("javascript:(function(){a=1;})();", shadow.lastLoadedUrl)
        assertEquals(listOf(1, 1, 1), listOf(shadow.reloadInvocations, shadow.goBackInvocations, shadow.goForwardInvocations))
        assertEquals("<p>x</p>", shadow.lastLoadDataWithBaseURL.data)
        // data given before the host view exists waits for it, across attributes set meanwhile
        val early = WebViewComponent(component.proxy, component.componentData)
        early.loadData(UniWebViewElementLoadDataOptions("<p>y</p>"))
        early.setAttrProperty("bounces", true)
        early.createComponentHostView()
        early.setAttrProperty("bounces", true)
        // The early data reaches the web view once the host view exists, even with attributes set
        // before and after its creation.
        assertEquals("<p>y</p>", shadowOf(early.hostView!!.mWebView).lastLoadDataWithBaseURL.data)
    }

    @Test
    fun input_typingFocusAndAttributes() {
        val values = mutableListOf<String>()
        mount {
            _cE("view", null, _uA(
                _cE("input", _uM("placeholder" to "Ask", "maxlength" to 5, "password" to true, "selection-start" to 1, "selection-end" to 3,
                    "value" to "hello", "onInput" to { e: UniInputEvent -> values.add(e.detail.value) }) + on("focus", "blur")),
                _cE("textarea", _uM("value" to "x"))))
        }
        val input = find<UniEditText>()!!
        assertEquals("Ask", input.hint.toString())
        assertTrue(input.transformationMethod is PasswordTransformationMethod)
        assertEquals(listOf(1, 3), listOf(input.selectionStart, input.selectionEnd))
        // Setting the initial value fires no input event.
        assertEquals(listOf<String>(), values)
        input.text!!.append("world")
        // maxlength is 5, so appending to the five-letter value changes nothing.
        assertEquals("hello", input.text.toString())
        input.setText("hi")
        // A change made on the view itself fires one input event carrying the new text.
        assertEquals(listOf("hi"), values)
        input.requestFocus()
        assertTrue(KeyboardManager.instance().focusedView() === input)
        val textarea = all(content).filterIsInstance<UniEditText>()[1]
        textarea.requestFocus()
        assertTrue(KeyboardManager.instance().focusedView() === textarea)
        // Only the input has focus and blur handlers, so moving focus to the textarea logs the
        // input's focus and then its blur.
        assertEquals(listOf("focus", "blur"), log)
        (UniElementImpl.of(textarea)!!.getComponent() as InputComponent).destroy()
        // Destroying the focused component drops its focus from both the view and the keyboard
        // manager.
        assertFalse(textarea.hasFocus() || KeyboardManager.instance().focusedView() === textarea)
        input.setAllowCopyPaste(false)
        // With copy and paste off, the paste item is reported as handled and the text stays
        // unchanged.
        assertTrue(input.onTextContextMenuItem(android.R.id.paste))
        assertEquals("hi", input.text.toString())
    }

    @Test
    fun hardwareEnter_confirmsAnInputAndBreaksATextareaLine() {
        mount {
            val style = _uM("style" to _uM("width" to 200, "height" to 40))
            _cE("view", null, _uA(_cE("input", _uM("value" to "hi") + style + on("confirm")), _cE("textarea", _uM("value" to "x") + style + on("confirm"))))
        }
        // Destructuring takes the first two edit texts in tree order: the input, then the
        // textarea.
        val (input, textarea) = all(content).filterIsInstance<UniEditText>()
        fun enter(v: View) {
            drag(v, 10f, 10f) // a tap
            // Enter goes through the window's decor view as a down and up pair, as a hardware key
            // would.
            for (a in listOf(KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP)) activity.window.decorView.dispatchKeyEvent(KeyEvent(a, KeyEvent.KEYCODE_ENTER))
            idle()
        }
        enter(input)
        assertEquals(listOf("confirm"), log)
        // Confirming an input keeps its focus.
        assertTrue(input.hasFocus())
        enter(textarea)
        assertEquals(listOf("confirm"), log)
        // In a textarea Enter inserts a line break and fires no confirm.
        assertEquals("x\n", textarea.text.toString())
    }

    @Test
    fun viewUtils_screenshotAndScreen() {
        val drawn = mutableListOf<Int>()
        mount {
            _cE("scroll-view", _uM("scroll-y" to true, "style" to _uM("width" to 200, "height" to 100)), rows(6, _uM("width" to 200, "height" to 50)))
        }
        val sv = find<UniScrollerView>()!!
        // The sixth row lies below the 100 dp viewport; its drawable records the height of each
        // canvas it is drawn on.
        val row = ((sv.getChildAt(0) as ViewGroup).getChildAt(5))
        row.setWillNotDraw(false)
        row.background = object : android.graphics.drawable.ColorDrawable(0xFFFF0000.toInt()) {
            override fun draw(canvas: Canvas) { drawn.add(canvas.height); super.draw(canvas) }
        }
        val shot = ViewUtils.takeScreenshot(sv)!!
        assertEquals(listOf(sv.width, (300 * density).toInt()), listOf(shot.width, shot.height))
        // The off-screen row is drawn exactly once, on a canvas as tall as the whole screenshot.
        assertEquals(listOf(shot.height), drawn)
        // A fresh view that was never laid out yields no screenshot.
        assertNull(ViewUtils.takeScreenshot(View(activity)))
        val dm = activity.resources.displayMetrics
        assertEquals(listOf(dm.widthPixels, dm.heightPixels), listOf(ViewUtils.getScreenWidth(activity), ViewUtils.getScreenHeight()))
        assertTrue(ViewUtils.getRealScreenHeight(activity) >= dm.heightPixels)
        row.translationY = 0f
        sv.translationY = 10f
        assertTrue(ViewUtils.onScreenArea(sv))
        sv.translationY = dm.heightPixels + 10f
        // A vertical translation past the screen height puts the view outside the screen area.
        assertFalse(ViewUtils.onScreenArea(sv))
    }

    @Test
    fun soLoader_failsAndRetries() {
        val out = ByteArrayOutputStream()
        val old = System.out
        // Standard output is swapped so the loader's printed lines can be counted, and restored in
        // finally.
        System.setOut(PrintStream(out))
        try {
            SoLoader.loadLibraryIfNeed()
            SoLoader.loadLibraryIfNeed()
        } finally {
            System.setOut(old)
        }
        // hasLoaded is private, so it is read by reflection; it stays false after both calls.
        val loaded = SoLoader::class.java.getDeclaredField("hasLoaded").apply { isAccessible = true }.get(SoLoader)
        assertEquals(false, loaded)
        // Each failed load prints one trace_id line, so two calls give two lines: a failure does
        // not stop the next call from trying again.
        assertEquals(2, Regex("trace_id:").findAll(out.toString()).count())
    }
}
