// Stand-in for the AI chat-completions service the app talks to (an OpenAI-compatible endpoint):
// a small HTTP server on this machine. It checks the bearer key, refuses unknown models, streams
// server-sent chunks for `stream: true` and answers `stream: false` with one JSON body. Answers are
// built from the request (last user message, message count, the `enable_search` flag) and hold
// markdown for the renderer.
package aiservice

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.net.URI
import java.net.URLEncoder
import java.util.concurrent.Executors

/** [models]: model name -> true when the model reasons first (`reasoning_content`). */
class AiService(val key: String, val models: Map<String, Boolean>, port: Int = 0, var pieceDelayMs: Long = 10) {
    private val gson = Gson()
    private val server: HttpServer = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
    val port: Int get() = server.address.port

    init {
        server.executor = Executors.newCachedThreadPool { Thread(it, "ai-service").apply { isDaemon = true } }
        // Every path is answered as a chat completion, while the OpenAI API routes requests by
        // path.
        server.createContext("/") { ex -> ex.use { handle(it) } }
        server.start()
    }

    fun stop() = server.stop(0)

    private fun handle(ex: HttpExchange) {
        if (ex.requestMethod != "POST") return send(ex, 405, error("method_not_allowed", "POST only"))
        if (ex.requestHeaders.getFirst("Authorization") != "Bearer $key") {
            return send(ex, 401, error("invalid_api_key", "Incorrect API key provided"))
        }
        val body = try {
            JsonParser.parseString(ex.requestBody.readBytes().toString(Charsets.UTF_8)).asJsonObject
        } catch (e: Exception) {
            return send(ex, 400, error("invalid_request", "body is not JSON"))
        }
        val model = body.get("model")?.takeIf { it.isJsonPrimitive }?.asString ?: ""
        val thinking = models[model] ?: return send(ex, 404, error("model_not_found", "The model `$model` does not exist"))
        val messages = body.getAsJsonArray("messages")?.map { it.asJsonObject } ?: emptyList()
        val stream = body.get("stream")?.asBoolean ?: false
        // Request fields other than model, messages, stream and enable_search, such as temperature
        // or max_tokens, are ignored here, while the public API applies them.
        val search = body.get("enable_search")?.asBoolean ?: false
        if (!stream) {
            val msg = mapOf("role" to "assistant", "content" to title(messages))
            // The reply carries no id, usage or finish_reason, all of which OpenAI's non-streamed
            // completions include.
            return send(ex, 200, gson.toJson(mapOf("model" to model, "choices" to listOf(mapOf("index" to 0, "message" to msg)))))
        }
        ex.responseHeaders.set("Content-Type", "text/event-stream; charset=utf-8")
        ex.sendResponseHeaders(200, 0)
        val out = ex.responseBody
        fun event(field: String, text: String) {
            val delta = mapOf(field to text)
            // Chunks carry no id, created or finish_reason, and no chunk with finish_reason stop
            // comes before [DONE], unlike OpenAI's streamed chunks.
            val chunk = mapOf("model" to model, "object" to "chat.completion.chunk", "choices" to listOf(mapOf("index" to 0, "delta" to delta)))
            out.write("data: ${gson.toJson(chunk)}\n\n".toByteArray())
            out.flush()
            Thread.sleep(pieceDelayMs)
        }
        try {
            if (thinking) pieces(reasoning(messages)).forEach { event("reasoning_content", it) }
            pieces(answer(messages, search)).forEach { event("content", it) }
            out.write("data: [DONE]\n\n".toByteArray())
        } catch (e: java.io.IOException) {
            // the client went away (an aborted answer)
        }
    }

    private fun send(ex: HttpExchange, code: Int, json: String) {
        val bytes = json.toByteArray()
        ex.responseHeaders.set("Content-Type", "application/json; charset=utf-8")
        ex.sendResponseHeaders(code, bytes.size.toLong())
        ex.responseBody.write(bytes)
    }

    /**
     * Error bodies carry only code and message, while OpenAI error objects also carry type and
     * param.
     */
    private fun error(code: String, message: String) = gson.toJson(mapOf("error" to mapOf("code" to code, "message" to message)))

    /** Small pieces of a few characters, cut on code points, as a model streams them. */
    private fun pieces(text: String): List<String> {
        val cps = text.codePoints().toArray()
        return cps.toList().chunked(7).map { String(it.toIntArray(), 0, it.size) }
    }

    private fun lastUser(messages: List<JsonObject>) =
        messages.lastOrNull { it.get("role")?.asString == "user" }?.get("content")?.asString?.trim() ?: ""

    private fun title(messages: List<JsonObject>): String {
        val first = messages.firstOrNull { it.get("role")?.asString == "user" }?.get("content")?.asString?.trim() ?: ""
        return first.lineSequence().first().take(10)
    }

    private fun reasoning(messages: List<JsonObject>) =
        "The user asks: \"${lastUser(messages).lineSequence().first()}\". " +
            "There are ${messages.size} messages in this chat, so I answer with a short summary.\n"

    fun answer(messages: List<JsonObject>, search: Boolean): String {
        val q = lastUser(messages)
        val line = q.lineSequence().first().take(40)
        val n = messages.size
        val words = q.split(Regex("\\s+")).filter { it.isNotEmpty() }
        val link = "https://example.com/search?q=" + URLEncoder.encode(line, "UTF-8") + "&hl=en"
        return "## Answer to: $line\n\n" +
            "You sent **$n** message${if (n == 1) "" else "s"}; the last one has *${q.length}* characters.\n\n" +
            "- words: ${words.size}\n" +
            "- first word: `${words.firstOrNull() ?: ""}`\n" +
            "- see [a search for it]($link)\n" +
            (if (search) "- searched the web\n" else "") + "\n" +
            "```kotlin\n" +
            "val question = \"${line.replace("\\", "\\\\").replace("\"", "\\\"")}\"\n" +
            "println(question.length) // ${line.length}\n" +
            "```\n\n" +
            "| item | value |\n| --- | --- |\n| messages | $n |\n| characters | ${q.length} |\n\n" +
            "$$\n\\sum_{i=1}^{$n} i = ${n * (n + 1) / 2}\n$$\n\n" +
            "---\n\n" +
            "That is all about \"$line\".\n"
    }

    companion object {
        /** Starts the service from the app's config file: its key, its models and the port of its baseURL. */
        @JvmStatic
        fun main(args: Array<String>) {
            val path = args.getOrNull(0) ?: "src/main/assets/uni_modules/uni-ai-x/config.json"
            val config = JsonParser.parseString(File(path).readText()).asJsonObject
            val provider = config.getAsJsonObject("providers").entrySet().first().value.asJsonObject
            val models = provider.getAsJsonArray("models").associate {
                val m = it.asJsonObject
                m.get("name").asString to (m.get("thinking")?.asBoolean ?: false)
            }
            val port = args.getOrNull(1)?.toInt() ?: URI(provider.get("baseURL").asString).port
            val service = AiService(provider.get("apiKey").asString, models, port)
            println("AI service on http://127.0.0.1:${service.port}/ with models ${models.keys}")
        }
    }
}
