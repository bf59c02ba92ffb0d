package io.dcloud.uniapp.appframe

import android.content.ContextWrapper
import android.os.Environment
import io.dcloud.uniapp.runtime.UniResource
import io.dcloud.uniapp.util.APKConfig
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowEnvironment

@RunWith(RobolectricTestRunner::class)
class UniAppResourceTest {
    private val context = RuntimeEnvironment.getApplication()
    /**
     * Each call builds a new resource for app id "app1", and "app1" is the id that appears in
     * every expected www path.
     */
    private fun resource() = UniAppResource(context, "app1", 0, AppConfig("1.0", "1", ""))

    @Test
    fun convertsEachPathForm() {
        val r = resource()
        val www = "/android_asset/apps/app1/www/"
        val data = context.filesDir.parent!!
        assertEquals(www, r.app3wPath)
        assertEquals(www + "static/logo.png", r.convertFullPath("/static/logo.png"))
        assertEquals("file://${www}static/a.ttf", r.convertFullPath("static/x/.././a.ttf", true))
        assertEquals("/sdcard/a.png", r.convertFullPath("file:///sdcard/a.png"))
        assertEquals("file:///sdcard/a.png", r.convertFullPath("file:///sdcard/a.png", true))
        assertEquals("$data/files/a.txt", r.convertFullPath("$data/files/a.txt"))
        assertEquals("file://$data/files/a.txt", r.convertFullPath("$data/files/a.txt", true))
        // Dropping the leading slash still resolves to the same absolute path inside the app's
        // data directory.
        assertEquals("$data/files/a.txt", r.convertFullPath("$data/files/a.txt".substring(1)))
        assertEquals("https://example.org/a.png", r.convertFullPath("https://example.org/a.png"))
        assertEquals("content://media/external/1", r.convertFullPath("content://media/external/1"))
        assertEquals("${context.filesDir.path}/a/b.txt", r.convertFullPath(UniResource.USER_DATA_PATH + "a/b.txt"))
        assertEquals("${context.externalCacheDir}/c.tmp", r.convertFullPath(UniResource.CACHE_PATH + "c.tmp"))
        assertEquals(www + "static/a.png", r.convertFullPath(UniResource.APP_RESOURCE_PATH + "static/a.png"))
        assertEquals("${context.filesDir.path}/s.txt", r.convertFullPath(UniResource.SANDBOX_PATH + "s.txt"))
        assertEquals("$data/i.txt", r.convertFullPath(UniResource.ANDROID_INTERNAL_SANDBOX_PATH + "i.txt"))
        assertEquals("file:///base/y.png", r.convertFullPath("/base/dir", "../y.png", true))
        // without an external cache directory, cache files go to the internal one
        val noExternalCache = object : ContextWrapper(context) { override fun getExternalCacheDir(): File? = null }
        assertEquals("${context.cacheDir}/c.tmp", UniAppResource(noExternalCache, "app1", 0, AppConfig("1.0", "1", "")).convertFullPath(UniResource.CACHE_PATH + "c.tmp"))
    }

    @Test
    fun debugRunsReadTheAppFromExternalStorage() {
        // The debug paths are built from external storage, so the storage is marked mounted first.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
        // The flag is global, so the finally block puts it back to false even when an assertion
        // fails.
        APKConfig.DEBUG = true
        try {
            val r = resource()
            val files = context.getExternalFilesDir(null)!!
            // In debug runs www sits under the parent of the external files directory, and
            // USER_DATA_PATH maps to that external files directory itself rather than to filesDir.
            assertEquals("${files.parent}/apps/app1/www/", r.app3wPath)
            assertEquals("${files.parent}/apps/app1/www/pages/a.png", r.convertFullPath("pages/a.png"))
            assertEquals("$files/u.txt", r.convertFullPath(UniResource.USER_DATA_PATH + "u.txt"))
        } finally {
            APKConfig.DEBUG = false
        }
    }
}
