package uni.UNIC50103A

import aiservice.AiService
import android.os.Looper
import io.dcloud.uts.UTSArray
import io.dcloud.uts._uA
import io.dcloud.uts.setTimeout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import uts.sdk.modules.kuxMarked.NodesToken
import java.time.Duration

/** The answer pipeline: RequestAiWorker and ParseMarkdown against the AI service stand-in. */
@RunWith(RobolectricTestRunner::class)
class AiPipelineTest {
    private lateinit var service: AiService
    private val provider get() = llmModelMap.get("bailian") as Provider
    private val key get() = "sk-local-ai-service"

    @Before
    fun start() {
        service = AiService(key, mapOf("deepseek-v3" to false, "deepseek-r1" to true), pieceDelayMs = 1)
        provider.baseURL = "http://127.0.0.1:${service.port}/v1/chat/completions"
        provider.getToken = { getToken(key) }
    }

    @After
    fun stop() {
        service.stop()
        aiConfig.addProperty("presetAnswer", "")
    }

    private fun idleUntil(what: String, done: () -> Boolean) {
        val end = System.currentTimeMillis() + 30000
        while (!done()) {
            assertTrue("timed out waiting for $what", System.currentTimeMillis() < end)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
            Thread.sleep(1)
        }
    }

    private fun ask(text: String, model: String = "deepseek-v3", until: (List<OnMessageOptions>) -> Boolean = ::finished,
                    react: (RequestAiWorker, OnMessageOptions) -> Unit = { _, _ -> }): Pair<RequestAiWorker, List<OnMessageOptions>> {
        val worker = RequestAiWorker()
        val events = mutableListOf<OnMessageOptions>()
        worker.onMessage { events.add(it as OnMessageOptions); react(worker, it) }
        worker.postMessage(RequestAiOptions(_uA(RequestAiCoMessage("user", text)), Llm("bailian", model)))
        idleUntil("events") { until(events) }
        return worker to events
    }

    private fun finished(e: List<OnMessageOptions>) =
        e.any { it.type == "setRendered" } || e.any { it.type == "setCurrentChatState" && it.data == "stop" }

    /** The blocks on screen after applying add/update/remove as the chat store does. */
    private fun blocks(events: List<OnMessageOptions>): List<markdownElItem> {
        val list = mutableListOf<markdownElItem>()
        for (e in events.filter { it.type == "setMarkdownElList" }) when (e.action) {
            "add" -> list.addAll(e.list!!)
            "update" -> list[e.index!!.toInt()] = e.list!![0]
            "remove" -> repeat(e.count!!.toInt()) { list.removeAt(e.index!!.toInt()) }
        }
        return list
    }

    @Test
    fun presetAnswerIsStreamedWithoutARequest() {
        service.stop()
        // with or without a last newline, the preset ends rendered
        for (preset in listOf("# Preset\n\nHello **there**", "# Preset\n\nHello **there**\n")) {
            aiConfig.addProperty("presetAnswer", preset)
            val (_, events) = ask("anything")
            assertEquals(preset, events.last { it.type == "setMsgBody" }.data)
            val shown = blocks(events)
            assertEquals(listOf("heading", "space", "paragraph"), shown.map { it.type })
            assertEquals(listOf("Hello ", "there"), shown[2].datasList[0].map { it.text })
            assertFalse(events.any { it.type == "setChatTitle" })
        }
    }

    private fun parse(text: String): UTSArray<NodesToken> {
        var last = UTSArray<NodesToken>()
        val pm = ParseMarkdown { last = it }
        pm.runTask(text)
        idleUntil("parse") { last.sumOf { it.raw?.length ?: 0 } >= text.length && last.all { it.isClose == true } }
        return last
    }

    @Test
    fun parseMarkdownClosesCodeBlocksAndMeasuresTablesAndRendersMath() {
        val code = parse("```js\nconst a = 1 // one\nf(\"x\")\n```\n\n")[0]
        assertEquals("const a = 1 // one\nf(\"x\")", code.text)
        assertEquals("hljs-comment", code.codeTokens!![0].last().className)
        assertEquals("hljs-title", code.codeTokens!![1][0].className)
        val mermaid = parse("```mermaid\ngraph TD\n```\n\n")[0]
        assertEquals(null, mermaid.codeTokens)
        val table = parse("| a | bbbbbbbbbbbb |\n| - | - |\n| 1 | 2 |\n\n")[0]
        assertEquals("table", table.type)
        assertTrue(table.header!![1].width!!.toDouble() > table.header!![0].width!!.toDouble())
        val math = parse("\$\$x<1\$\$\n")[0]
        assertEquals("math", math.type)
        assertEquals("<span class=\"katex\">x&lt;1</span>", math.html)
    }

    /** The tokens once [text] has streamed in, [chunk] characters every [every] ms, and ended with the end mark. */
    private fun stream(text: String, chunk: Int, every: Long): UTSArray<NodesToken> {
        var last = UTSArray<NodesToken>()
        val pm = ParseMarkdown { last = it }
        var body = ""
        fun tick(pos: Int) {
            body += if (pos < text.length) text.substring(pos, minOf(text.length, pos + chunk)) else uniAiXRenderEndMark
            pm.runTask(body)
            if (pos < text.length) setTimeout({ tick(pos + chunk) }, every)
        }
        tick(0)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(30000))
        return last
    }

    @Test
    fun streamedAnswersRenderToTheirEnd() {
        // an unmatched $$ is text once the answer has ended
        val dollars = stream("In bash, `\$\$` is the PID of the shell.\n\nSecond paragraph here.\n", 7, 10)
        assertTrue(dollars.any { it.raw == "Second paragraph here.\n" })
        // while the parse lags behind the stream, a code block keeps its blank line and a paragraph waits for its line's end
        val code = stream("Let \$a\$ be one and \$b\$ be two and \$c\$ three.\nAlso \$d\$ and \$e\$.\n\n" +
            "```python\nimport os\n\ndef f():\n    x = 1\n    return x\n```\n\nAfter the code.\n", 10, 30)
        assertEquals("import os\n\ndef f():\n    x = 1\n    return x", code.single { it.type == "code" }.text)
        assertTrue(code.any { it.raw == "After the code.\n" })
        val para = stream("Let \$a\$ be one and \$b\$ be two.\nThen \$c = a + b\$ holds.\nThe end.\n", 7, 10)
        assertTrue(para.any { it.type == "math" && it.raw == "\$c = a + b\$" })
    }

    @Test
    fun tokenDiffUpdatesAddsAndRemovesBlocks() {
        val worker = RequestAiWorker()
        val events = mutableListOf<OnMessageOptions>()
        worker.onMessage { events.add(it as OnMessageOptions) }
        fun t(id: String, text: String) = NodesToken(type = "paragraph", raw = text, text = text, uniqueId = id)
        fun diff(vararg tokens: NodesToken): List<String> {
            events.clear()
            worker.beforeUpdateMdElList(_uA(*tokens))
            shadowOf(Looper.getMainLooper()).idle()
            return events.map { "${it.action}@${it.index}:${it.list?.map { e -> e.uniqueId } ?: it.count}" }
        }
        assertEquals(listOf("add@null:[a, b]"), diff(t("a", "x"), t("b", "y")))
        assertEquals(listOf("update@1:[b]", "add@null:[c]"), diff(t("a", "x"), t("b", "y2"), t("c", "z")))
        // a shrinking list still compares the tokens it keeps
        assertEquals(listOf("update@1:[m]", "remove@2:1"), diff(t("a", "x"), t("m", "y2z")))
    }
}
