package uni.UNIC50103A

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import io.dcloud.uts.ArrayBuffer
import io.dcloud.uts.JSON
import io.dcloud.uts.UTSJSONObject
import io.dcloud.uts._uO

/** Bytes after the last newline of the previous piece: a line or a UTF-8 character cut in two. */
private var chunkRest = ByteArray(0)

/**
 * Reads one piece of a server-sent event stream: each `data:` line is a Chunk for [onChunk],
 * `data: [DONE]` ends the stream ([onDone]) and an error payload (`{"error": {code, message}}`,
 * also as a plain JSON body) goes to [onError] as `{code, message}`. A line or a character split
 * across two pieces is kept until the rest arrives.
 */
fun parseChunkData(data: ArrayBuffer, onChunk: (Chunk) -> Unit, onError: (UTSJSONObject) -> Unit, onDone: () -> Unit) {
    var bytes = data.bytes
    // A piece that begins a new line drops the rest left by a stream that was cut off.
    if (chunkRest.isNotEmpty() && !String(bytes, 0, minOf(5, bytes.size), Charsets.UTF_8).startsWith("data:")) {
        bytes = chunkRest + bytes
    }
    val end = bytes.lastIndexOf('\n'.code.toByte())
    val lines = String(bytes, 0, end + 1, Charsets.UTF_8).split("\n").toMutableList()
    chunkRest = bytes.copyOfRange(end + 1, bytes.size)
    // An error body is one JSON object without a line end.
    val rest = String(chunkRest, Charsets.UTF_8).trim()
    if (rest.startsWith("{") && readJson(rest) != null) {
        lines.add(rest)
        chunkRest = ByteArray(0)
    }
    for (raw in lines) {
        val line = raw.trim()
        if (line.isEmpty() || line.startsWith(":")) continue
        val payload = if (line.startsWith("data:")) line.substring(5).trim() else line
        if (payload == "[DONE]") {
            chunkRest = ByteArray(0)
            onDone()
            continue
        }
        val json = readJson(payload) ?: continue
        val error = json.get("error")?.takeIf { it.isJsonObject }?.asJsonObject ?: json.takeIf { it.has("code") && it.has("message") }
        if (error != null) {
            chunkRest = ByteArray(0)
            onError(_uO("code" to error.get("code")?.let { if (it.isJsonNull) null else it.asString }, "message" to error.get("message")?.asString))
            return
        }
        JSON.parse<Chunk>(payload)?.let(onChunk)
    }
}

private fun readJson(text: String): JsonObject? =
    try { JsonParser.parseString(text).takeIf { it.isJsonObject }?.asJsonObject } catch (e: Exception) { null }
