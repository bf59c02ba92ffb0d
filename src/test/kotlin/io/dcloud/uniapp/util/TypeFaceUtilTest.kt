/*
 * Tests the font loader behind TypeFaceUtil.loadFontFaceImpl by sending each load's success, fail
 * and complete callbacks into one shared results list and checking that list against what each
 * source should produce. A base64 data source is written to a cache file, put in the map it was
 * given, and then found by family and page id. A downloaded font is announced by a local broadcast
 * each time a page loads it. Sources that are missing or rejected give numeric error codes and
 * leave the map empty.
 */
package io.dcloud.uniapp.util

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Typeface
import android.os.Looper
import android.util.Base64
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.sun.net.httpserver.HttpServer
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
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.net.InetSocketAddress

@RunWith(RobolectricTestRunner::class)
class TypeFaceUtilTest {
    /**
     * Filled in callback order: success adds "ok", fail adds its errCode (an Int), and complete
     * adds its argument. The tests expect that argument to be null after a success and a
     * NativeLoadFontFaceFail after a failure. JUnit builds a new instance for each test, so every
     * test starts with an empty list.
     */
    private val results = mutableListOf<Any?>()
    private fun load(family: String?, source: String?, fonts: MutableMap<String, Typeface?>) =
        TypeFaceUtil.loadFontFaceImpl(NativeLoadFontFaceOptions(family, source,
            success = { results.add("ok") }, fail = { results.add(it.errCode) }, complete = { results.add(it) }), fonts)

    @Test
    fun loadsADataFontIntoTheAppMapAndFindsItForAPage() {
        // The app map is filled, while this page keeps its own empty map. The page manager returns
        // the page only for id "7", so any other id finds no page.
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
        // NO_WRAP keeps a line break out of the base64 text, so the data URL is one unbroken
        // string that decodes back to the four bytes of "font".
        load("brand", "data:font/ttf;base64," + Base64.encodeToString("font".toByteArray(), Base64.NO_WRAP), app.fonts)
        // Success runs before complete, so the order is "ok" followed by complete's null.
        assertEquals(listOf("ok", null), results)
        assertNotNull(app.fonts["brand"])
        // The bytes go to cacheDir/uni-net-cache/font/, in a file named after the family.
        val file = File(RuntimeEnvironment.getApplication().cacheDir, "uni-net-cache/font/brand")
        assertEquals("font", file.readText())
        assertEquals(file.path, TypeFaceUtil.getMFontPathCache()["brand"])
        // Page "7" gets the font from the app map even though its own map is empty, and a bold
        // style still finds it. For page "8" the manager finds no page, and the test expects null.
        assertNotNull(TypeFaceUtil.getTypeface("brand", Typeface.BOLD, "7"))
        assertNull(TypeFaceUtil.getTypeface("brand", Typeface.NORMAL, "8"))
    }

    @Test
    fun aDownloadedFontIsAnnouncedToEachPageThatLoadsIt() {
        // Port 0 lets the system pick a free port, and that port is read back when the URL is
        // built. The context answers with the 4 bytes of "font", matching the declared length of
        // 4.
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/f.ttf") { ex -> ex.sendResponseHeaders(200, 4); ex.responseBody.use { it.write("font".toByteArray()) } }
        server.start()
        val announced = mutableListOf<String?>()
        // Records the fontFamily extra of each ACTION_TYPE_FACE_AVAILABLE broadcast, so the test
        // can count one announcement per load.
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) { announced.add(intent.getStringExtra("fontFamily")) }
        }, IntentFilter(TypeFaceUtil.ACTION_TYPE_FACE_AVAILABLE))
        val url = "http://127.0.0.1:${server.address.port}/f.ttf"
        load("remote", url, mutableMapOf())
        // The download runs off the test thread, so this polls for up to 10 s until the first load
        // has reported anything.
        val end = System.currentTimeMillis() + 10000
        while (results.isEmpty() && System.currentTimeMillis() < end) Thread.sleep(10)
        // a second page takes the downloaded font
        load("remote", url, mutableMapOf())
        // Runs the work posted to the main looper, which is where local broadcasts and any pending
        // callbacks are delivered.
        shadowOf(Looper.getMainLooper()).idle()
        server.stop(0)
        assertEquals(listOf("ok", null, "ok", null), results)
        assertEquals(listOf("remote", "remote"), announced)
    }

    @Test
    fun badSourcesReportTheirFailureCodes() {
        val fonts = mutableMapOf<String, Typeface?>()
        // In order: a null family gives 100001, a null source gives 100002, a missing static file
        // gives 200001, and a family made of "../" segments gives 200001 even though its data is
        // valid.
        load(null, "/static/a.ttf", fonts)
        load("a", null, fonts)
        load("a", "/static/missing.ttf", fonts)
        load("../../evil", "data:font/ttf;base64,AAAA", fonts)
        assertEquals(listOf(100001, 100002, 200001, 200001), results.filter { it is Int })
        assertTrue(results.filterIsInstance<NativeLoadFontFaceFail>().size == 4 && fonts.isEmpty())
    }
}
