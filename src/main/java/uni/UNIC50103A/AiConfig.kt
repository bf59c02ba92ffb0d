package uni.UNIC50103A

import android.os.Handler
import android.os.Looper
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import io.dcloud.uniapp.UniSDKEngine
import io.dcloud.uts.Map
import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSError
import io.dcloud.uts.UTSPromise
import java.util.concurrent.Executors

/** The app's config file, shipped in the assets: the providers with their models, baseURL and key. */
const val AI_CONFIG_PATH = "uni_modules/uni-ai-x/config.json"

val aiConfig: JsonObject by lazy {
    val text = UniSDKEngine.getApplication().assets.open(AI_CONFIG_PATH).use { it.readBytes().toString(Charsets.UTF_8) }
    JsonParser.parseString(text).asJsonObject
}

/**
 * The key of a provider, handed out as a token. No sign-in service is rebuilt: the key comes from
 * config.json, and a provider without one fails here.
 */
fun getToken(apiKey: String?): UTSPromise<String> {
    return UTSPromise { resolve, reject ->
        if (apiKey.isNullOrEmpty()) reject(UTSError("no api key configured")) else resolve(apiKey)
    }
}

/**
 * Providers by name, from config.json. The system property `uniai.baseURL` (a setting) replaces
 * every provider's baseURL, so runs and tests can point the app at their own service.
 */
val llmModelMap: Map<String, Provider> by lazy {
    val map = Map<String, Provider>()
    for ((name, value) in aiConfig.getAsJsonObject("providers").entrySet()) {
        val p = value.asJsonObject
        val key = p.get("apiKey")?.asString
        val models = UTSArray<LLMModel>()
        for (m in p.getAsJsonArray("models")) {
            val o = m.asJsonObject
            models.push(LLMModel(o.get("name").asString, o.get("webSearch")?.asBoolean, o.get("thinking")?.asBoolean))
        }
        val baseURL = System.getProperty("uniai.baseURL") ?: p.get("baseURL")?.asString
        map.set(name, Provider(baseURL, { getToken(key) }, models))
    }
    map
}

/** The preset answer: when not empty, it is streamed instead of asking the service. */
val presetAnswer: String
    get() = aiConfig.get("presetAnswer")?.asString ?: ""

/** A line appended to the answer once the stream ends; it lexes as a block of its own. */
const val uniAiXRenderEndMark = "<!-- uni-ai-x render end -->"

/** Start mark of a math formula -> its end mark (each as long as its start). */
val mathMarkMap: Map<String, String> = Map(mapOf("$$" to "$$", "$" to "$", "\\[" to "\\]", "\\(" to "\\)"))

private val mainHandler by lazy { Handler(Looper.getMainLooper()) }
private val ioExecutor = Executors.newCachedThreadPool { Thread(it, "uni-io").apply { isDaemon = true } }

/** Runs [block] on the named dispatcher: "main" is the main looper, "io" a background thread. */
fun uniGetDispatcher(name: String, block: () -> Unit) {
    if (name == "main") mainHandler.post(block) else ioExecutor.execute(block)
}
