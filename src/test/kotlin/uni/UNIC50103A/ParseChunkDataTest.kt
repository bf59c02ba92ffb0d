/*
 * Feeds parseChunkData a server-sent stream in byte pieces. It expects whole characters and whole
 * data lines, one done call for [DONE], and errors from both an error event and a bare JSON body
 * split in two.
 */
package uni.UNIC50103A

import io.dcloud.uts.ArrayBuffer
import org.junit.Assert.assertEquals
import org.junit.Test

/** Reading the AI service's server-sent stream, piece by piece. */
class ParseChunkDataTest {
    @Test
    fun parseChunkDataJoinsSplitLinesAndCharactersAndReportsErrors() {
        val chunks = mutableListOf<String?>()
        val errors = mutableListOf<String>()
        var done = 0
        fun feed(bytes: ByteArray) = parseChunkData(ArrayBuffer(bytes), { chunks.add(it.choices!![0].delta!!.content) },
            { errors.add("${it["code"]}: ${it["message"]}") }, { done++ })
        val text = "data: {\"choices\":[{\"delta\":{\"content\":\"数学\"}}]}\n\ndata: {\"choices\":[{\"delta\":{\"content\":\"b\"}}]}\n\ndata: [DONE]\n\n"
        val bytes = text.toByteArray()
        // Every character before 数 is ASCII, so its char index equals its byte offset, and adding
        // one lands after the first of its three UTF-8 bytes.
        val cut1 = text.indexOf("数") + 1 // inside the UTF-8 bytes of the first character
        // These 20 bytes are the 14 of the [DONE] event plus the 6 of }}]}\n\n, so the cut falls
        // just after "b" inside the second data line.
        val cut2 = bytes.size - 20
        feed(bytes.copyOfRange(0, cut1)); feed(bytes.copyOfRange(cut1, cut2)); feed(bytes.copyOfRange(cut2, bytes.size))
        assertEquals(listOf("数学", "b"), chunks)
        assertEquals(1, done)
        feed("data: {\"error\":{\"code\":\"data_inspection_failed\",\"message\":\"bad\"}}\n\n".toByteArray())
        val body = "{\"error\":{\"code\":\"invalid_api_key\",\"message\":\"Incorrect\"}}".toByteArray()
        feed(body.copyOfRange(0, 10)); feed(body.copyOfRange(10, body.size))
        assertEquals(listOf("data_inspection_failed: bad", "invalid_api_key: Incorrect"), errors)
    }
}
