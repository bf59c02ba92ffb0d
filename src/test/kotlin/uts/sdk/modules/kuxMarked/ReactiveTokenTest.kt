/*
 * Checks that readonly proxies of a table cell, an avatar file and two token types ignore writes:
 * each case assigns a field through the proxy, then reads back the value it was created with.
 */
package uts.sdk.modules.kuxMarked

import io.dcloud.uniapp.vue.readonly
import io.dcloud.uts._uA
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import uni.UNIC50103A.AvatarFile

/** The reactive proxies: tracking through _tRG/_tRS, readonly, nullable fields, JSON. */
@RunWith(RobolectricTestRunner::class)
class ReactiveTokenTest {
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
        // uniqueId and lang were never set, so still reading null shows the write was dropped and
        // did not land as a new value.
        assertNull(code.uniqueId)
        val token = readonly(NodesToken(type = "code"))
        token.lang = "js"
        assertNull(token.lang)
    }
}
