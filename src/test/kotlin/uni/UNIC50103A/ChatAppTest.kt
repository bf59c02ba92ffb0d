/*
 * Launches the chat app the way a tap on its icon does: MainActivity starts an intent, and
 * UniAppActivity is built from that intent. The "bailian" provider is pointed at the local AI
 * service before each launch. Tests type, tap, long-press and drag through the window, then read
 * the screen through AppRun.screenText or look up views by element class. Streaming answers arrive
 * from network threads, so waitFor polls the uniAi store while advancing the main looper.
 * Provider, model, config and chat state are shared across tests, so each launch resets some of it
 * and tests that change the rest restore it in finally blocks.
 */
package uni.UNIC50103A

import aiservice.AiService
import android.app.AlertDialog
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PointF
import android.graphics.Rect
import android.os.Looper
import android.text.Spanned
import android.text.TextPaint
import android.text.style.ForegroundColorSpan
import android.text.style.MetricAffectingSpan
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewProvider
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import io.dcloud.uniapp.UniAppActivity
import io.dcloud.uniapp.framework.runtime.getCurrentPage
import io.dcloud.uniapp.runtime.UniElementImpl
import io.dcloud.uniapp.touch
import io.dcloud.uniapp.ui.view.scroller.UniScrollerView
import io.dcloud.uts.UTSError
import io.dcloud.uts.UTSPromise
import java.lang.reflect.Proxy
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers

/** The chat app through its screen: launched as from its icon, against the AI service stand-in. */
@RunWith(RobolectricTestRunner::class)
class ChatAppTest {
    companion object {
        /**
         * Created lazily on first use and kept in the companion, so one server and port serve
         * every test. Tests change pieceDelayMs on this shared instance.
         */
        val service by lazy { AiService("sk-local-ai-service", mapOf("deepseek-v3" to false, "deepseek-r1" to true, "qwen-plus" to false)) }
        /**
         * The on-screen labels of the two toggles. text() matches them by exact text.
         */
        const val THINKING = "\u6df1\u5ea6\u601d\u8003 (R1)"
        const val WEB_SEARCH = "\u8054\u7f51\u641c\u7d22"
    }

    private lateinit var app: UniAppActivity

    @Before
    fun launch() {
        // Some tests slow the stream to 400 ms per piece, so each launch sets it back to 5 ms.
        service.pieceDelayMs = 5
        // Points the shared provider entry at this run's port. Tests that change the URL restore
        // it themselves.
        llmModelMap.get("bailian")!!.baseURL = "http://127.0.0.1:${service.port}/v1/chat/completions"
        registerApp()
        val launcher = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // nextStartedActivity is the intent the launcher fired. Building UniAppActivity from it
        // repeats the real start path.
        app = Robolectric.buildActivity(UniAppActivity::class.java, shadowOf(launcher).nextStartedActivity).setup().get()
        // The uniAi store outlives a single test, so the model, the search flag and a fresh active
        // chat are set here before the first idle.
        uniAi.llm.model = "deepseek-v3"
        uniAi.llm.webSearch = false
        uniAi.addChat()
        idle()
    }

    private fun idle(ms: Long = 20) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))
    private fun screen(): List<String> = AppRun.screenText(app.window.decorView)
    /**
     * All views in depth-first pre-order, starting with v itself. Hidden views are included here
     * and filtered out by the callers.
     */
    private fun views(v: View = app.window.decorView): List<View> =
        listOf(v) + if (v is ViewGroup) (0 until v.childCount).flatMap { views(v.getChildAt(it)) } else emptyList()
    /**
     * Matches the whole text of the first shown TextView and fails with the current screen when
     * none matches.
     */
    private fun text(t: String): View = views().firstOrNull { it.isShown && it is TextView && it.text.toString() == t } ?: error("no $t; screen: ${screen()}")
    /**
     * Returns null when no shown view has the class, and tests use that to check that something is
     * gone.
     */
    private fun byClass(cls: String): View? = views().firstOrNull { it.isShown && UniElementImpl.of(it)?.classList?.contains(cls) == true }

    /** A text span nested in a text view (spans have no views of their own). */
    private fun span(t: String): UniElementImpl {
        // Searches the element tree depth first, because text spans exist only as elements, not as
        // views.
        fun find(e: UniElementImpl): UniElementImpl? = if (e.tagName == "text" && e.textContent == t) e else e.childNodes.firstNotNullOfOrNull { find(it) }
        return views().filter { it.isShown }.mapNotNull { UniElementImpl.of(it) }.firstNotNullOf { find(it) }
    }

    /**
     * Gives up after 20 s of real time. The real sleep lets network threads deliver data before
     * each 50 ms advance of the looper.
     */
    private fun waitFor(what: String, cond: () -> Boolean) {
        val end = System.currentTimeMillis() + 20000
        while (!cond()) {
            check(System.currentTimeMillis() < end) { "no $what; screen: ${screen()}" }
            Thread.sleep(10)
            idle(50)
        }
    }

    /** A finger through the window: down at the first point (in the view's pixels), through the others, up at the last after holdMs. */
    private fun finger(view: View, vararg at: PointF, holdMs: Long = 0) {
        touch(view, at.toList()) { idle(holdMs) }
        idle()
    }

    /** Stands in for the web engine behind the web view: it takes the size and place it is given and keeps the touch actions it gets. */
    private fun engine(web: WebView): List<Int> {
        // The returned list stays live, so touches that reach the engine later are appended to it.
        val got = mutableListOf<Int>()
        // Keeps the original provider, so every call not overridden below is forwarded to it
        // unchanged.
        val provider = ReflectionHelpers.getField<WebViewProvider>(web, "mProvider")
        val loader = WebViewProvider::class.java.classLoader
        val int = Int::class.java
        // setMeasuredDimension is not public on View, so reflection with access turned on is
        // needed to call it from the proxy.
        val measure = View::class.java.getDeclaredMethod("setMeasuredDimension", int, int).apply { isAccessible = true }
        // Sizes and places the web view the way the delegate's caller asks, using each spec's size
        // part whatever its mode. It records each touch's masked action. setFrame writes the four
        // edge fields directly and reports true.
        val delegate = Proxy.newProxyInstance(loader, arrayOf(WebViewProvider.ViewDelegate::class.java)) { _, m, a ->
            when (m.name) {
                "onTouchEvent" -> got.add((a[0] as MotionEvent).actionMasked)
                "onMeasure" -> measure.invoke(web, View.MeasureSpec.getSize(a[0] as Int), View.MeasureSpec.getSize(a[1] as Int))
                "setFrame" -> listOf("mLeft", "mTop", "mRight", "mBottom").forEachIndexed { i, f -> ReflectionHelpers.setField(web, f, a[i]) }.let { true }
                else -> m.invoke(provider.viewDelegate, *(a ?: arrayOf()))
            }
        }
        // The outer proxy swaps in the delegate above and forwards every other provider call to
        // the original provider.
        ReflectionHelpers.setField(web, "mProvider", Proxy.newProxyInstance(loader, arrayOf(WebViewProvider::class.java)) { _, m, a ->
            if (m.name == "getViewDelegate") delegate else m.invoke(provider, *(a ?: arrayOf()))
        })
        // Forces a new measure and layout so the proxied onMeasure and setFrame give the web view
        // its real size before touches.
        web.requestLayout()
        idle()
        return got
    }

    /** A tap at the middle of the view, or a long press when held past the long-press timeout. */
    private fun tap(view: View, holdMs: Long = 0) = finger(view, PointF(view.width / 2f, view.height / 2f), holdMs = holdMs)

    /** A finger drawn up the middle of the view by dy. */
    private fun dragUp(view: View, dy: Float) {
        // Eleven points run from dy/2 below the middle to dy/2 above it: y = mid + dy/2 - dy*i/10.
        // For a height of 100 and dy of 80, that is 90, 82, … 10.
        finger(view, *Array(11) { PointF(view.width / 2f, view.height / 2f + dy / 2 - dy * it / 10) })
        // Gives any fling started by the drag 300 ms to run.
        idle(300)
    }

    /**
     * The view's bounds in screen coordinates, so views in different parents can be compared by
     * containment.
     */
    private fun onScreen(view: View): Rect = IntArray(2).also { view.getLocationOnScreen(it) }.let { Rect(it[0], it[1], it[0] + view.width, it[1] + view.height) }

    private fun type(text: String) {
        (views().first { it is EditText } as EditText).setText(text)
        idle()
    }

    private fun send(text: String) {
        type(text)
        // The send button is shown only while no answer is streaming; during streaming a stop
        // button takes its place.
        tap(byClass("send")!!)
    }

    /**
     * Waits on the rendered flag of the last AI message rather than on the screen, since the flag
     * is set once the stream has been fully parsed.
     */
    private fun answered() = waitFor("rendered answer") { uniAi.lastAiMsg?.rendered == true }

    @Test
    fun startShowsTheChatPage() {
        val s = screen()
        assertTrue(s.contains("\u2630"))
        assertTrue(s.contains("新对话"))
        assertTrue(s.contains("[input] 有什么问题尽管问我"))
        assertTrue(s.contains(THINKING) && s.contains(WEB_SEARCH))
        assertNotNull(byClass("send"))
        assertTrue(getCurrentPage() is GenPagesIndexIndex)
        // the tool bar's icons draw with the app's icon font
        val icon = byClass("uni-ai-icon") as TextView
        assertTrue(shadowOf(icon.typeface).fontDescription.familyName.endsWith("iconfont.ttf"))
        val drawn = TextPaint().also { p -> (icon.text as Spanned).getSpans(0, 1, MetricAffectingSpan::class.java).forEach { it.updateDrawState(p) } }
        assertTrue(shadowOf(drawn.typeface).fontDescription.familyName.endsWith("iconfont.ttf"))
    }

    @Test
    fun anAnswerStreamsInAsMarkdownBlocksWithReasoningAndToolBar() {
        tap(text(THINKING))
        // Tapping the thinking toggle switches the model to deepseek-r1 before the message is
        // sent.
        assertEquals("deepseek-r1", uniAi.llm.model)
        send("Hello world")
        // The chat's stored input is cleared as soon as the message is sent, before any answer
        // arrives.
        assertEquals("", uniAi.currentChat!!.inputContent)
        answered()
        val s = screen()
        assertTrue(s.contains("Hello world"))
        assertTrue(s.contains("Answer to: Hello world"))
        assertTrue(s.any { it.contains("words: 2") })
        assertTrue(s.any { it.contains("val question = \"Hello world\"") })
        assertTrue(s.containsAll(listOf("item", "value", "messages", "characters")))
        assertTrue(s.any { it.contains("That is all about") })
        assertTrue(s.contains("复制"))
        // the code is highlighted: the keyword is a span of its own class, drawn in its colour
        assertTrue("hljs-keyword" in span("val").classList)
        val code = (views().first { it is TextView && it.text.startsWith("val question") } as TextView).text as Spanned
        // The first three characters, "val", carry exactly one foreground colour span, with colour
        // 0xFFD73A49.
        assertEquals(listOf(0xFFD73A49.toInt()), code.getSpans(0, 3, ForegroundColorSpan::class.java).map { it.foregroundColor })
        // the table's cells have the measured widths
        val cell = text("characters")
        assertTrue(cell.width > 0)
        // reasoning: shown, then collapsed by a tap on its header
        val think = uniAi.lastAiMsg!!.thinkContent!!
        assertTrue(think.startsWith("The user asks"))
        val box = byClass("text-box")!!
        assertTrue(box.height > 0)
        tap(byClass("header")!!)
        // After the tap on the header the reasoning box is still found, but its height is 0.
        assertEquals(0, byClass("text-box")!!.height)
    }

    @Test
    fun aLoneDollarSignIsTextAndTheAnswerRendersToItsEnd() {
        // A single $ with no closing $ stays plain text.
        send("Price is \$5 only")
        answered()
        val s = screen()
        assertTrue(s.contains("Answer to: Price is \$5 only"))
        assertTrue(s.any { it.contains("val question = \"Price is \$5 only\"") })
        assertTrue(s.contains("That is all about \"Price is \$5 only\"."))
        // The end mark added to the stream is never shown.
        assertFalse(s.any { it.contains(uniAiXRenderEndMark) })
        assertTrue(s.contains("复制"))
        // the AI's avatar, opened where its path resolves
        assertNotNull((byClass("avatar") as ImageView).drawable)
    }

    @Test
    fun theWebSearchToggleReachesTheService() {
        send("Plain question")
        answered()
        // With search off, the answer has no "searched the web" line. After the toggle, the same
        // kind of request gets one, which shows the flag reached the request.
        assertFalse(screen().any { it.contains("searched the web") })
        tap(text(WEB_SEARCH))
        send("Searched question")
        answered()
        assertTrue(screen().any { it.contains("searched the web") })
    }

    @Test
    fun thePageFitsTheWindowAndAnAnswersBlocksWrapWithinTheScrollingList() {
        val window = onScreen(app.window.decorView)
        // The input, both toggles and send all lie fully inside the window's screen rectangle.
        for (v in listOf(views().first { it is EditText }, text(THINKING), text(WEB_SEARCH), byClass("send")!!)) assertTrue(window.contains(onScreen(v)))
        send("Hello world")
        answered()
        val list = byClass("msg-list") as UniScrollerView
        val root = byClass("msg-root") as ViewGroup
        // Every block of the answer lies horizontally inside the scrolling list, so wide content
        // wraps instead of overflowing.
        assertTrue((0 until root.childCount).all { onScreen(list).left <= onScreen(root.getChildAt(it)).left && onScreen(root.getChildAt(it)).right <= onScreen(list).right })
        // Three drags of 80% of the list's height scroll to the end, where the copy label must lie
        // inside the list's visible rectangle.
        repeat(3) { dragUp(list, list.height * 0.8f) }
        assertTrue(onScreen(list).contains(onScreen(text("复制"))))
    }

    @Test
    fun stopWhileStreamingShowsTheStoppedText() {
        // 400 ms per piece keeps the answer streaming long enough to find and tap stop.
        service.pieceDelayMs = 400
        tap(text(THINKING))
        send("Stop me")
        waitFor("reasoning") { uniAi.lastAiMsg?.thinkContent != null }
        assertNotNull(byClass("stop"))
        tap(byClass("stop")!!)
        waitFor("stop text") { screen().contains("回答被终止") }
        // Stopping puts the chat in the "stop" state and brings back the send button.
        assertEquals("stop", uniAi.currentChat!!.state)
        assertNotNull(byClass("send"))
        assertTrue(screen().contains("复制"))
    }

    @Test
    fun theMenuShowsTheSummarisedTitle() {
        send("Summarise this chat please")
        answered()
        waitFor("title") { uniAi.currentChat!!.title != "新对话" }
        // The test expects the summarised title to keep its trailing space.
        assertEquals("Summarise ", uniAi.currentChat!!.title)
        // a text's trailing space is not drawn
        assertTrue(screen().contains("Summarise"))
        tap(text("\u2630"))
        assertTrue(screen().contains("Summarise"))
    }

    @Test
    fun errorsShowAsTheMessagesErrorText() {
        // The provider entry is shared, so its URL and token getter are saved here and put back in
        // finally.
        val provider = llmModelMap.get(uniAi.llm.provider)!!
        val url = provider.baseURL
        val token = provider.getToken
        try {
            // the service down: a network failure
            provider.baseURL = "http://127.0.0.1:1/v1/chat/completions"
            send("Is anyone there")
            waitFor("network error") { uniAi.lastAiMsg?.error_msg != null }
            assertTrue(screen().contains(uniAi.lastAiMsg!!.error_msg!!))
            assertEquals("stop", uniAi.currentChat!!.state)
            assertNotNull(byClass("send"))
            // an error body: the service refuses the key
            provider.baseURL = url
            // A wrong key reaches the service, and the error text from its reply is shown.
            provider.getToken = { UTSPromise.resolve("wrong-key") }
            send("Wrong key")
            waitFor("error body") { uniAi.lastAiMsg?.error_msg != null }
            assertTrue(screen().any { it.contains("Incorrect API key") })
            // no token
            provider.getToken = { UTSPromise.reject(UTSError("no token")) }
            send("No token")
            waitFor("token error") { uniAi.lastAiMsg?.error_msg != null }
            assertTrue(screen().contains(uniAi.lastAiMsg!!.error_msg!!))
        } finally {
            provider.baseURL = url
            provider.getToken = token
        }
    }

    @Test
    fun thinkingAndWebSearchTogglesWithTheirToasts() {
        tap(text(WEB_SEARCH))
        assertTrue(uniAi.llm.webSearch)
        tap(text(THINKING))
        assertEquals("deepseek-r1", uniAi.llm.model)
        // deepseek-r1 cannot search: the flag goes off and the toast lists the models that can
        assertFalse(uniAi.llm.webSearch)
        tap(text(WEB_SEARCH))
        // After that, tapping search only shows a toast listing the models that can search, each
        // as provider - model, joined in list order.
        assertTrue(ShadowToast.getTextOfLatestToast().contains("bailian - deepseek-v3\u3001bailian - qwen-plus"))
        tap(text(THINKING))
        assertEquals("deepseek-v3", uniAi.llm.model)
    }

    @Test
    fun withoutDeepseekR1TheThinkingToggleOnlyToasts() {
        val models = llmModelMap.get(uniAi.llm.provider)!!.models
        val r1 = models.find { it.name == "deepseek-r1" }!!
        // Removes deepseek-r1 from the shared model list and launches again, so the page reads the
        // shorter list. finally puts it back at index 1.
        models.remove(r1)
        try {
            launch()
            tap(text(THINKING))
            assertEquals("deepseek-v3", uniAi.llm.model)
            assertTrue(ShadowToast.getTextOfLatestToast().contains("deepseek-r1"))
        } finally {
            models.add(1, r1)
        }
    }

    @Test
    fun menuListsSelectsDeletesAddsAndOpensSettingsAndUserCentre() {
        val chats = uniAi.chat.datas
        // Only the active chat is kept, so the menu shows just the two chats made here.
        chats.filter { it.id != uniAi.chat.activeId }.forEach { uniAi.deleteChat(it.id) }
        val first = uniAi.currentChat!!
        first.title = "older"
        val second = uniAi.addChat()
        second.title = "newer"
        // The newer chat is given an update time 10 later, so the menu lists it above the older
        // one.
        second.update_time = first.update_time.toLong() + 10
        tap(text("\u2630"))
        val s = screen()
        // The index of "newer" must be 0 or more, which means it is present, and must come before
        // "older".
        assertTrue(s.indexOf("newer") in 0 until s.indexOf("older"))
        // select
        tap(text("older"))
        assertEquals(first.id, uniAi.chat.activeId)
        assertTrue(screen().contains("\u2630"))
        // delete by long press, confirmed
        tap(text("\u2630"))
        // Holding 200 ms past the long-press timeout makes a long press, which opens the
        // confirmation dialog. Its positive button deletes the chat.
        tap(text("newer"), ViewConfiguration.getLongPressTimeout() + 200L)
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertTrue(shadowOf(dialog).message.toString().contains("是否删除该对话"))
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        assertFalse(screen().contains("newer"))
        // new chat
        tap(text("+ 新对话"))
        // One chat was left after the delete, and adding a new one makes two.
        assertEquals(2, uniAi.chat.datas.size)
        assertTrue(uniAi.currentChat!!.id != first.id)
        // settings
        tap(text("\u2630"))
        tap(byClass("btn-group")!!)
        assertTrue(screen().containsAll(listOf("设置", "主题：浅色")))
        tap(text("主题：浅色"))
        // Tapping the theme line switches uiTheme to dark. The setting is set back to light so
        // later tests start in light.
        assertEquals("dark", uiTheme.value)
        uniAi.setting.theme = "light"
        // user centre, then its failure dialog when none is configured
        tap(byClass("user-info")!!)
        assertTrue(getCurrentPage() is GenUniModulesUniAiXPagesUserCenterUserCenter)
        assertTrue(screen().containsAll(listOf("用户中心", "未登录")))
        app.onBackPressed()
        idle()
        // Removing the user centre path makes the same tap show a failure dialog. finally puts the
        // removed value back.
        val path = aiConfig.remove("userCenterPage")
        try {
            tap(byClass("user-info")!!)
            assertEquals("跳转失败", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).title.toString())
        } finally {
            aiConfig.add("userCenterPage", path)
        }
    }

    @Test
    fun theMenuShowsEachOfFiveChatsAsOneRowWithTheGearOnScreen() {
        uniAi.chat.datas.filter { it.id != uniAi.chat.activeId }.forEach { uniAi.deleteChat(it.id) }
        // The one kept chat plus four new ones gives five rows.
        repeat(4) { uniAi.addChat() }
        tap(text("\u2630"))
        val rows = views().filter { it.isShown && UniElementImpl.of(it)?.classList?.contains("chat-item") == true }
        assertEquals(5, rows.size)
        // the rules under .menu-box .chat-list: rows of 40, their "more" boxes hidden
        assertTrue(rows.all { it.height == (40 * app.resources.displayMetrics.density).toInt() })
        assertNull(byClass("more-box"))
        assertTrue(onScreen(app.window.decorView).contains(onScreen(byClass("btn-group")!!)))
    }

    @Test
    fun eachChatKeepsItsUnsentInput() {
        uniAi.currentChat!!.title = "chat A"
        // Each chat keeps its own draft: a new chat shows the empty hint, and switching back to
        // "chat A" shows "draft one" again.
        type("draft one")
        tap(text("\u2630"))
        tap(text("+ 新对话"))
        assertTrue(screen().contains("[input] 有什么问题尽管问我"))
        type("draft two")
        tap(text("\u2630"))
        tap(text("chat A"))
        assertTrue(screen().contains("[input] draft one"))
    }

    @Test
    fun aLinkInAnAnswerOpensTheWebViewPage() {
        send("Open the page & more")
        answered()
        // a finger on the link's last character, found in the paragraph's text layout
        var el: UniElementImpl = span("a search for it")
        // Spans have no view, so the walk climbs the element's parents to the paragraph view that
        // draws the link.
        while (el.getAndroidView() == null) el = el.parent!!
        val para = el.getAndroidView() as TextView
        val end = para.text.indexOf("a search for it") + "a search for it".length
        val line = para.layout.getLineForOffset(end - 1)
        // getPrimaryHorizontal(end) is the x just after the link's last character, and moving 0.5
        // px left lands inside that character. The padding turns layout coordinates into view
        // coordinates.
        val x = para.totalPaddingLeft + para.layout.getPrimaryHorizontal(end) - 0.5f
        // The vertical middle of the line that holds the last character.
        val y = para.totalPaddingTop + (para.layout.getLineTop(line) + para.layout.getLineBottom(line)) / 2f
        finger(para, PointF(x, y))
        val page = getCurrentPage()
        assertTrue(page is GenUniModulesUniAiXPagesCommonWebviewWebview)
        val web = views().first { it is WebView } as WebView
        // The question is encoded into the query: spaces become + and & becomes %26.
        assertEquals("https://example.com/search?q=Open+the+page+%26+more&hl=en", shadowOf(web).lastLoadedUrl)
        // the page gets the finger: a drag reaches the web engine
        val touches = engine(web)
        // Three points give one down, one move and one up, and all three must reach the engine.
        finger(web, PointF(10f, 100f), PointF(10f, 50f), PointF(10f, 20f))
        assertEquals(listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP), touches)
    }

    @Test
    fun theSpinnerTurnsWhileWaiting() {
        service.pieceDelayMs = 400
        tap(text(THINKING))
        send("Wait for me")
        val ring = byClass("rotate-icon")!!
        // the ring: its top and right borders, stroked in grey
        val canvas = Canvas(Bitmap.createBitmap(ring.width, ring.height, Bitmap.Config.ARGB_8888)).also { ring.draw(it) }
        // Of the rounded rects drawn, exactly the two stroked ones are expected, both in
        // 0xFFAAAAAA.
        assertEquals(List(2) { 0xFFAAAAAA.toInt() }, List(shadowOf(canvas).roundRectPaintHistoryCount) { shadowOf(canvas).getDrawnRoundRect(it).paint }.filter { it.style == Paint.Style.STROKE }.map { it.color })
        // half way through its first turn
        idle(800)
        assertTrue(ring.rotation.toString(), ring.rotation in 90f..270f)
        tap(byClass("stop")!!)
        // Stopping removes the ring.
        waitFor("stop") { byClass("rotate-icon") == null }
    }

    @Test
    fun storeAppliesTheWorkersEventsToTheMessageItWasSentFor() {
        send("First")
        answered()
        val chat = uniAi.currentChat!!
        assertEquals(listOf(USER_UID, AI_UID), chat.msgList.map { it.from_uid })
        val ai = chat.msgList[1]
        assertTrue(ai.body.startsWith("## Answer to: First"))
        assertFalse(ai.body.contains(uniAiXRenderEndMark))
        // Every block kind expected from the answer, in order, with space blocks left out.
        assertEquals(listOf("heading", "paragraph", "list", "code", "table", "math", "hr", "paragraph"), ai.markdownElList.map { it.type }.filter { it != "space" })
        // a second question sends the history and gets its own message; a chat switch does not move it
        send("Second")
        // The new chat becomes active while the second answer is still streaming.
        val other = uniAi.addChat()
        // The answer must still land on the chat it was sent from, as its fourth message.
        waitFor("second answer") { chat.msgList.size == 4 && chat.msgList[3].rendered }
        // The history is First, its answer and Second, which makes the 3 messages.
        assertTrue(chat.msgList[3].body.contains("You sent **3** messages"))
        assertEquals(0, other.msgList.size)
        // deleting the active chat makes the newest one left active
        uniAi.deleteChat(other.id)
        assertTrue(uniAi.chat.datas.none { it.id == other.id })
        // Deleting the active chat makes the chat with the greatest update time active.
        assertEquals(uniAi.chat.datas.maxByOrNull { it.update_time.toDouble() }!!.id, uniAi.chat.activeId)
    }
}
