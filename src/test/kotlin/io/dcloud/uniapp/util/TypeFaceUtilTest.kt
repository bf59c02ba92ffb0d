package io.dcloud.uniapp.util

import android.graphics.Typeface
import android.util.Base64
import io.dcloud.uniapp.appframe.IUniNativePage
import io.dcloud.uniapp.appframe.IUniPageManager
import io.dcloud.uniapp.appframe.NativeLoadFontFaceFail
import io.dcloud.uniapp.appframe.NativeLoadFontFaceOptions
import io.dcloud.uniapp.appframe.UniAppManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File

@RunWith(RobolectricTestRunner::class)
class TypeFaceUtilTest {
    private val results = mutableListOf<Any?>()
    private fun load(family: String?, source: String?, fonts: MutableMap<String, Typeface?>) =
        TypeFaceUtil.loadFontFaceImpl(NativeLoadFontFaceOptions(family, source,
            success = { results.add("ok") }, fail = { results.add(it.errCode) }, complete = { results.add(it) }), fonts)

    @Test
    fun loadsADataFontIntoTheAppMapAndFindsItForAPage() {
        val app = UniAppManager.currentApp
        val page = object : IUniNativePage {
            override val pageId = "7"
            private val fonts = mutableMapOf<String, Typeface?>()
            override fun getFonts() = fonts
        }
        app.pageManager = object : IUniPageManager {
            override fun getTopPage(includeDialog: Boolean) = page
            override fun findPageById(pageId: String) = page.takeIf { pageId == it.pageId }
        }
        load("brand", "data:font/ttf;base64," + Base64.encodeToString("font".toByteArray(), Base64.NO_WRAP), app.fonts)
        assertEquals(listOf("ok", null), results)
        assertNotNull(app.fonts["brand"])
        val file = File(RuntimeEnvironment.getApplication().cacheDir, "uni-net-cache/font/brand")
        assertEquals("font", file.readText())
        assertEquals(file.path, TypeFaceUtil.getMFontPathCache()["brand"])
        assertNotNull(TypeFaceUtil.getTypeface("brand", Typeface.BOLD, "7"))
        assertNull(TypeFaceUtil.getTypeface("brand", Typeface.NORMAL, "8"))
    }

    @Test
    fun badSourcesReportTheirFailureCodes() {
        val fonts = mutableMapOf<String, Typeface?>()
        load(null, "/static/a.ttf", fonts)
        load("a", null, fonts)
        load("a", "/static/missing.ttf", fonts)
        load("../../evil", "data:font/ttf;base64,AAAA", fonts)
        assertEquals(listOf(100001, 100002, 200001, 200001), results.filter { it is Int })
        assertTrue(results.filterIsInstance<NativeLoadFontFaceFail>().size == 4 && fonts.isEmpty())
    }
}
