/*
 * Resolves Android typefaces for text painting and loads new font faces on request. apply merges
 * bold and italic flags through mergeStyle, then resolves the family through getTypeface.
 * getTypeface checks the page's and the app's font maps first, then bundled asset fonts, then the
 * system font map. loadFontFaceImpl accepts base64 data URLs, app-relative paths and http(s) URLs,
 * the last downloaded on a worker thread. Each successful load stores the typeface in the caller's
 * map and the path in mFontPathCache, then broadcasts the family name so components can redraw;
 * requestFontMap tracks downloads across calls.
 */
package io.dcloud.uniapp.util

import android.content.Context
import android.content.Intent
import android.graphics.Paint
import android.graphics.Typeface
import android.util.Base64

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import io.dcloud.uniapp.UniSDKEngine
import io.dcloud.uniapp.appframe.IUniNativePage
import io.dcloud.uniapp.appframe.NativeLoadFontFaceFail
import io.dcloud.uniapp.appframe.NativeLoadFontFaceOptions
import io.dcloud.uniapp.appframe.UniAppManager
import io.dcloud.uniapp.runtime.UniResource

import java.io.File
import java.io.FileOutputStream
import java.io.InputStream
import java.net.URL
import java.net.URLConnection
import java.util.Collections
import java.util.HashMap

internal object TypeFaceUtil {
    private const val TAG = "TypeFaceUtil"
    private val FONT_EXTENSIONS = arrayOf(".ttf", ".otf")
    /**
     * Families listed here are read from bundled asset files instead of the system font map.
     */
    private val mInternalFonts = listOf("uni-icon")
    /**
     * Keyed by family name concatenated with the style int, so "uni-icon" in bold is stored under
     * "uni-icon1".
     */
    private val mFontCache: LinkedHashMap<String, Typeface> = LinkedHashMap()
    /**
     * Maps a family to the local file or asset path its face came from; it is filled by
     * loadFontFaceImpl and handed out live by getMFontPathCache.
     */
    private val mFontPathCache = LinkedHashMap<String, String>()
    const val ACTION_TYPE_FACE_AVAILABLE = "type_face_available"

    /**
     * A null value means a download for that family is still running, and a non-null value is the
     * finished face. It is synchronized because the download callback writes to it from a worker
     * thread.
     */
    private var requestFontMap: MutableMap<String, Typeface?> = Collections.synchronizedMap(HashMap())

    /**
     * Read once, by reflection, from a static field of Typeface; when it is null, createTypeface
     * does no filtering and passes every name to Typeface.create.
     */
    private val mSystemFontMap: Map<String, Typeface>? by lazy {
        ReflectionUtils.getFieldValue(null, "sSystemFontMap", Typeface::class.java) as Map<String, Typeface>?
    }

    private fun createTypeface(familyName: String, style: Int): Typeface?{
        // Returning null for a family the system does not know lets apply fall back to
        // defaultFromStyle with the merged style, instead of taking whatever Typeface.create
        // returns for an unknown name.
        if(mSystemFontMap != null && !mSystemFontMap!!.containsKey(familyName)){
            return null
        }
        return Typeface.create(familyName, style)
    }

    internal fun notifyComponent(fontFamily: String) {
        // Posted to the UI queue, so receivers of ACTION_TYPE_FACE_AVAILABLE get the "fontFamily"
        // extra on that queue whichever thread loaded the font.
        UniSDKEngine.getQueueManager().runOnUIQueue {
            val localIntent = Intent(ACTION_TYPE_FACE_AVAILABLE)
            localIntent.putExtra("fontFamily", fontFamily)
            LocalBroadcastManager.getInstance(UniSDKEngine.getApplication())
                    .sendBroadcast(localIntent)
        }
    }

    fun apply(paint: Paint, style: Int, weight: Int, family: String?, pageId: String?) {
        var typeface = paint.typeface
        val oldStyle = typeface?.style ?: 0
        // A weight or style of -1 keeps the paint's current flag: weight -1, old style BOLD and
        // style ITALIC give BOLD or ITALIC, which is 3.
        val mergeStyle = mergeStyle(weight, oldStyle, style)
        if (family != null) {
            typeface = getTypeface(family, mergeStyle, pageId)
        } else if (typeface != null) {
            // With no family given, only the style of the current face changes.
            typeface = Typeface.create(typeface, mergeStyle)
        }
        if (typeface != null) {
            paint.typeface = typeface
        }else{
            // Reached when the family lookup fails or the paint has no face, so the paint always
            // leaves with some typeface.
            paint.typeface = Typeface.defaultFromStyle(mergeStyle);
        }
    }

    interface DownLoadCallBack {
        fun onSuccess(tag: String)

        fun onFail(tag: String?)
    }

    /**
     * Works on a new thread, and both callbacks run on that thread. The file name is the URL's
     * hashCode digits followed by everything after the last slash, so any query string stays in
     * the name and a negative hash adds a leading minus sign.
     */
    fun downloadFile(fontUrl: String, context: Context, downLoadCallBack: DownLoadCallBack) {
        Thread {
            try {
                val FOLDER = "/uni-net-cache"
                val FOLDER_DATA = "/font"
                val destDir: String = context.getCacheDir().toString() + FOLDER + FOLDER_DATA
                val urlHash: Int = fontUrl.hashCode()
                val suffix: String = fontUrl.substring(fontUrl.lastIndexOf("/") + 1)
                val fileName = urlHash.toString() + suffix
                val url = URL(fontUrl)
                val conn: URLConnection = url.openConnection()
                conn.setRequestProperty(
                    "User-agent",
                    UniSDKEngine.getDefaultUerAgent()
                )
                conn.connect()
                val input: InputStream? = conn.getInputStream()
                if (input == null) {
                    downLoadCallBack.onFail("stream is null")
                    return@Thread
                }
                val fileDirectoryDestination = File(destDir)
                if (!fileDirectoryDestination.exists()) {
                    fileDirectoryDestination.mkdirs()
                }
                // Both streams are closed by use, even when a read or write throws; the exception
                // then reaches onFail.
                input.use {
                    FileOutputStream("$destDir/$fileName").use { out ->
                        val buf = ByteArray(1024)
                        var len = 0
                        while (input.read(buf).also { len = it } != -1) {
                            out.write(buf, 0, len)
                        }
                    }
                }
                // Only the file name is passed, and the caller rebuilds the full path from the
                // same cache folder.
                downLoadCallBack.onSuccess(fileName)
            } catch (e: Exception) {
                downLoadCallBack.onFail(e.message)
            }
        }.start()
    }

    /**
     * Both extensions are tried and a later hit overwrites an earlier one, so .otf wins when both
     * assets exist. Only non-null results are cached, so a missing font is searched again on every
     * call.
     */
    internal fun getInternalTypeface(familyName: String, style: Int = Typeface.NORMAL): Typeface? {
        val key = familyName + style
        if (mFontCache.containsKey(key)) {
            return mFontCache[key]
        }
        var typeface: Typeface? = null
        for (i in FONT_EXTENSIONS.indices) {
            val extension = FONT_EXTENSIONS[i]
            val assetPath = "uni-app-x/fonts/$familyName$extension"
            // A missing asset throws; the exception is swallowed so the next extension can still
            // be tried.
            try {
                val face = Typeface.createFromAsset(
                    UniSDKEngine.getApplication().assets,
                    assetPath
                )
                typeface = Typeface.create(face, style)
            } catch (e: Exception) {
            }
        }
        if (typeface != null) {
            mFontCache[key] = typeface
        }
        return typeface
    }

    fun getTypeface(familyName: String, style: Int = Typeface.NORMAL, pageId: String? = null): Typeface? {
        // Fonts registered through loadFontFaceImpl are visible only with a pageId, and the page's
        // own map takes precedence over the app's map.
        if(pageId != null){
            var currentApp = UniAppManager.getCurrentApp();
            val page: IUniNativePage? = currentApp.getPageManager()?.findPageById(pageId) as? IUniNativePage;
            if(page != null){
                if(page.getFonts().containsKey(familyName) || currentApp.fonts.containsKey(familyName)){
                    val typeFace = page.getFonts().get(familyName) ?: currentApp.fonts.get(familyName);
                    return Typeface.create(typeFace, style);
                }
            }
        }
        return if(mInternalFonts.contains(familyName)) {
            getInternalTypeface(familyName, style)
        }else{
            createTypeface(familyName, style)
        }
    }

    /**
     * fonts is the map the caller registers families in. Error codes group by cause: 1000xx for
     * missing options, 200001 for local sources and 3000xx for remote ones.
     */
    internal fun loadFontFaceImpl(options: NativeLoadFontFaceOptions, fonts: MutableMap<String, Typeface?>) {
        var family = options.family ?: run{
            val fail = NativeLoadFontFaceFail(errCode = 100001, errMsg = "loadFontFace:fail, family is null")
            options.fail?.invoke(fail)
            options.complete?.invoke(fail)
            return
        }

        var source = options.source ?: run {
            val fail = NativeLoadFontFaceFail(errCode = 100002, errMsg = "loadFontFace:fail, source is null")
            options.fail?.invoke(fail)
            options.complete?.invoke(fail)
            return
        }

        // The prefix check ignores case, so "https" and "HTTP" also take the download path. On the
        // local path, an already-registered family reports success without loading again.
        if(!source.startsWith("http",true)){
            if(fonts.containsKey(family)){
                options.success?.invoke(null)
                options.complete?.invoke(null)
                return;
            }
            if(source.startsWith("data:font")){
                try {
                    // The decoded file is named after the family itself, so a new load of the same
                    // family replaces the earlier file.
                    var localDataPath: String = UniSDKEngine.getApplication().cacheDir.toString() + "/uni-net-cache/font/" + family;
                    val destinationFile = File(localDataPath)
                    val fontDir = File(UniSDKEngine.getApplication().cacheDir.toString() + "/uni-net-cache/font")
                    // The canonical path must stay inside the font folder, so a family such as
                    // "../x" ends in the 200001 failure instead of a write elsewhere.
                    if (!destinationFile.canonicalPath.startsWith(fontDir.canonicalPath + File.separator)) {
                        throw IllegalArgumentException("invalid font family: $family")
                    }
                    if (destinationFile.exists()) {
                        destinationFile.delete()
                    }
                    val parent: File? = destinationFile.parentFile
                    if (parent != null) {
                        if (!parent.exists()) {
                            parent.mkdirs()
                        }
                    }
                    // Only the text after the first comma is decoded: "data:font/ttf;base64,AAAA"
                    // writes the bytes of "AAAA".
                    FileOutputStream(destinationFile).use { fos -> fos.write(Base64.decode(source.substring(source.indexOf(",") + 1), Base64.DEFAULT)) }
                    fonts.put(family, Typeface.createFromFile(localDataPath))
                    mFontPathCache.put(family, localDataPath);
                }catch (e: Exception){
                    e.printStackTrace()
                    val fail = NativeLoadFontFaceFail(errCode = 200001, errMsg = "loadFontFace:fail, local font not found")
                    options.fail?.invoke(fail)
                    options.complete?.invoke(fail)
                    return
                }
            }else{
                val appResource = UniAppManager.getCurrentApp().appResource
                val typeface = if (appResource != null) {
                    try {
                        // The path is cached before the face is created, so it stays in
                        // mFontPathCache even when createTypeface throws.
                        var localPath = appResource.convertFullPath(source)!!
                        mFontPathCache.put(family, localPath);
                        createTypeface(localPath)
                    }catch (e: Exception){
                        e.printStackTrace()
                        val fail = NativeLoadFontFaceFail(errCode = 200001, errMsg = "loadFontFace:fail, local font not found")
                        options.fail?.invoke(fail)
                        options.complete?.invoke(fail)
                        return
                    }
                } else {
                    // Without an app resource, null is stored under the family and success is
                    // still reported.
                    null
                }
                fonts.put(family, typeface)
            }

            notifyComponent(family)
            options.success?.invoke(null)
            options.complete?.invoke(null)
            return;
        }


        // Downloads are tracked by family, not by URL, so a family that has finished downloading
        // is reused even when the new source differs.
        if(requestFontMap.containsKey(family)){
            val requestFont = requestFontMap.get(family);
            if(requestFont != null){
                fonts.put(family, requestFont)
                // Texts of this page made before the font was loaded redraw with it.
                notifyComponent(family)
                options.success?.invoke(null)
                options.complete?.invoke(null)
            }else{
                val fail = NativeLoadFontFaceFail(errCode = 300001, errMsg = "loadFontFace:fail, same source task is loading")
                options.fail?.invoke(fail)
                options.complete?.invoke(fail)
            }
            return;
        }
        // The in-flight mark is set before the thread starts, so a second call for the same family
        // fails with 300001 instead of downloading twice.
        requestFontMap[family] = null
        downloadFile(source, UniSDKEngine.getApplication(), object : DownLoadCallBack {
            override fun onSuccess(tag: String) {
                // Runs on the download thread, so the options callbacks below also run off the UI
                // thread.
                var localPath: String = UniSDKEngine.getApplication().cacheDir.toString() + "/uni-net-cache/font/" + tag;
                val fontFaceFile = File(localPath)
                if (!fontFaceFile.exists()) {
                    // Removing the in-flight mark lets a later call for this family try the
                    // download again.
                    requestFontMap.remove(family)
                    val fail = NativeLoadFontFaceFail(errCode = 300002, errMsg = "loadFontFace:fail, download fail")
                    options.fail?.invoke(fail)
                    options.complete?.invoke(fail)
                    return;
                }

                var typeFace = Typeface.createFromFile(fontFaceFile);
                // The finished face stays here so other pages loading the same family reuse it
                // without a download.
                requestFontMap[family] = typeFace
                fonts[family] = typeFace
                mFontPathCache[family] = localPath

                notifyComponent(family)

                options.success?.invoke(null)
                options.complete?.invoke(null)

            }

            override fun onFail(tag: String?) {
                requestFontMap.remove(family)
                val fail = NativeLoadFontFaceFail(errCode = 300002, errMsg = "loadFontFace:fail, download fail")
                options.fail?.invoke(fail)
                options.complete?.invoke(fail)
            }
        })
    }

    fun createTypeface(path: String?): Typeface? {
        path ?: return null
        // An asset path is loaded from the app's assets after its prefix is removed; any other
        // path is read as a file.
        return if (DHFile.isAssetPath(path)) {
            if (path.startsWith(UniResource.ASSET_PATH)) {
                Typeface.createFromAsset(UniSDKEngine.getApplication().assets, path.substring(UniResource.ASSET_PATH.length))
            } else { // strip the fixed-length asset prefix
                Typeface.createFromAsset(UniSDKEngine.getApplication().assets, path.substring(15))
            }
        } else {
            Typeface.createFromFile(path)
        }
    }

    /**
     * A weight or style of -1 means keep the matching flag of oldStyle. An explicit NORMAL clears
     * it: weight 0 with a bold oldStyle gives NORMAL, and weight BOLD with style -1 and oldStyle 0
     * gives BOLD.
     */
    fun mergeStyle(weight: Int, oldStyle: Int, style: Int): Int {
        var value =
            if (weight == Typeface.BOLD || ((oldStyle and Typeface.BOLD) != 0 && weight == -1)) {
                Typeface.BOLD
            } else {
                Typeface.NORMAL
            }
        value = value or if
                (style == Typeface.ITALIC || ((oldStyle and Typeface.ITALIC) != 0 && style == -1)) {
            Typeface.ITALIC
        } else {
            Typeface.NORMAL
        }
        return value
    }

    fun getRequestFontMap(): MutableMap<String, Typeface?> {
        return requestFontMap
    }

    /**
     * Replaces the shared map used by every later load; the new map is stored as given, without
     * being wrapped in a synchronized map.
     */
    fun setRequestFontMap(map: MutableMap<String, Typeface?>) {
        requestFontMap = map
    }

    /**
     * Returns the live cache, so changes made by the caller affect later lookups.
     */
    fun getMFontPathCache(): MutableMap<String, String> {
        return mFontPathCache
    }

}
