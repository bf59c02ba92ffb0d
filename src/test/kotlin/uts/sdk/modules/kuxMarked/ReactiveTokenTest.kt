package uts.sdk.modules.kuxMarked

import android.os.Looper
import io.dcloud.uniapp.vue.computed
import io.dcloud.uniapp.vue.reactive
import io.dcloud.uniapp.vue.readonly
import io.dcloud.uniapp.vue.ref
import io.dcloud.uniapp.vue.toRaw
import io.dcloud.uniapp.vue.watch
import io.dcloud.uts.JSON
import io.dcloud.uts.UTSArray
import io.dcloud.uts._uA
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import uni.UNIC50103A.AvatarFile
import uni.UNIC50103A.markdownElItem

/** The reactive proxies of the first commit: tracking through _tRG/_tRS, readonly, nullable fields, JSON. */
@RunWith(RobolectricTestRunner::class)
class ReactiveTokenTest {
    private fun flush() = shadowOf(Looper.getMainLooper()).idle()

    @Test
    fun computedAndWatchSeeTokenFieldChanges() {
        val raw = NodesToken(type = "paragraph", text = "a")
        val token = reactive(raw)
        assertTrue(token is NodesTokenReactiveObject)
        assertNull(token.href) // a null field reads as null through the proxy
        val upper = computed { token.text!!.uppercase() }
        assertEquals("A", upper.value)
        val seen = ArrayList<String?>()
        watch(fun(): String? { return token.text }, fun(v: String?) { seen.add(v) })
        token.text = "b"
        assertEquals("b", raw.text)
        assertEquals("B", upper.value)
        assertTrue(seen.isEmpty()) // watchers run in the next flush
        token.text = "c"
        flush()
        assertEquals(listOf<String?>("c"), seen)
    }

    @Test
    fun deepRefGivesCachedProxiesAndTracksNestedArrays() {
        val el = markdownElItem("u1", "paragraph", _uA(_uA(NodesToken(type = "text", text = "x"))))
        val msg = ref(el)
        assertSame(msg.value, msg.value)
        val rows = computed { msg.value.datasList.length }
        assertEquals(1, rows.value)
        msg.value.datasList.push(_uA())
        assertEquals(2, rows.value)
        assertSame(el, toRaw(msg.value))
    }

    @Test
    fun readonlyProxiesRefuseWrites() {
        val cell = readonly(TableCell(text = "h", tokens = _uA()))
        cell.text = "changed"
        assertEquals("h", cell.text)
        val avatar = readonly(AvatarFile(url = "a.png"))
        avatar.url = "b.png"
        assertEquals("a.png", avatar.url)
        val code = readonly(IToken(text = "x", className = "kw"))
        code.uniqueId = "1"
        assertNull(code.uniqueId)
        val token = readonly(NodesToken(type = "code"))
        token.lang = "js"
        assertNull(token.lang)
    }

    @Test
    fun tokensSurviveAJsonRoundTripThroughTheirProxies() {
        val token = reactive(NodesToken(type = "table", raw = "|a|", depth = 2,
            header = _uA(TableCell(text = "a", tokens = _uA(NodesToken(type = "text", text = "a"))))))
        val text = JSON.stringify(_uA(token))
        val back = JSON.parse<UTSArray<NodesToken>>(text)!!
        assertEquals("table", back[0].type)
        assertEquals(2, back[0].depth) // a whole number comes back as Int
        assertEquals("a", back[0].header!![0].tokens[0].text)
        assertTrue(text.contains("\"raw\":\"|a|\"") && !text.contains("__v_"))
    }
}
