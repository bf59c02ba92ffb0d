/*
 * Works out the directories an app instance uses on the device and maps the virtual paths that app
 * code uses onto real file paths. The constructor computes every path once, using external storage
 * when it is mounted and the app's internal data directory otherwise, then creates the root and
 * temp cache directories. convertFullPath passes already-absolute, network and content paths
 * through unchanged. It replaces a known virtual prefix with its matching directory and resolves
 * anything else against the www folder. All paths are vals, so a later change in storage state is
 * not reflected.
 */
package io.dcloud.uniapp.appframe

import android.content.Context
import android.os.Environment
import io.dcloud.uniapp.runtime.UniResource
import io.dcloud.uniapp.util.APKConfig
import io.dcloud.uniapp.util.UniUtil
import java.io.File

/**
 * appConfig is read only during construction, for the three version strings, and is not kept.
 */
class UniAppResource(var context: Context, var appid: String, var runingMode: Int, appConfig: AppConfig) {
    private val RESOURCE_INFO = "dc_resource_info"
    private val LAST_VERSION_CODE = "last_version_code"
    private val TAG = "UniAppResource"

    /**
     * SD卡是否可用
     */
    private val hasExternalStorage = Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED

    /**
     * 应用版本名称: versionName
     */
    val versionName: String

    /**
     * 应用版本号: versionCode
     */
    val versionCode: String

    /**
     * uni编译器版本
     */
    val uniCompilerVersion: String

    /**
     * sdcard根目录路径或私有目录路径
     */
    private val externalStorageDirectoryPath: String

    /**
     * 应用私有目录路径
     */
    private val appPrivatePath: String

    /**
     *
     * 应用程序存储目录路径
     * SD卡可用使用SD卡 /Android/data/[包名]/apps/[appid]
     * SD卡不可用使用应用私有目录 /data/data/[包名]
     *
     */
    private val externalStoragePath: String?

    /**
     * 应用根路径
     * SD卡可用：/sdcard/Android/data/包名/
     * SD卡不可用：/data/data/包名/files
     */
    private val externalStorageAppRootPath: String

    /**
     * 应用的私有文件路径
     * SD卡可用: /sdcard/Android/data/包名/files/
     * SD卡不可用: /data/data/包名/files
     */
    private val externalStorageAppFilesPath: String

    /**
     * 应用根路径
     */
    val rootPath: String

    /**
     * 应用资源文件夹
     */
    val app3wPath: String

    /**
     * 应用缓存文件夹
     */
    val cachePath: String

    /**
     * 应用临时缓存目录
     */
    val tempCachePath: String

    init {
        versionName = appConfig.versionName
        versionCode = appConfig.versionCode
        uniCompilerVersion = appConfig.uniCompilerVersion
        // With storage mounted this is the external storage root; otherwise it is the parent of
        // filesDir, or filesDir itself if it has no parent. It has no trailing slash.
        externalStorageDirectoryPath = if (hasExternalStorage) Environment.getExternalStorageDirectory().path else context.filesDir.parent ?: context.filesDir.path
        // The trailing slash makes the startsWith checks in convertFullPath match only paths
        // inside this directory.
        appPrivatePath = (context.filesDir.parent ?: context.filesDir.path) + '/'
        externalStorageAppRootPath = if (hasExternalStorage) externalStorageDirectoryPath + "/Android/data/" + context.packageName + "/" else context.filesDir.path
        // Must come after externalStorageAppRootPath, because getAppExternalStoragePath falls back
        // to it.
        externalStoragePath = if (hasExternalStorage) getAppExternalStoragePath(appid) else context.filesDir.parent
        // A trailing '/' is added only in the external case; the internal case is filesDir.path
        // with no slash.
        externalStorageAppFilesPath = if (hasExternalStorage) (context.getExternalFilesDir(null)?.path ?: externalStorageAppRootPath + "files") + "/" else context.filesDir.path
        // 应用根路径： 调试模式使用应用程序存储目录，否则使用 /android_asset/apps/应用ID
        rootPath = if (APKConfig.DEBUG) externalStoragePath!! else "/android_asset/apps/$appid"

        // 应用资源文件夹： 根路径/www/
        app3wPath = "$rootPath/www/"

        // 应用缓存文件夹: 使用外部缓存目录, 没有外部缓存目录时使用内部缓存目录
        cachePath = (context.externalCacheDir ?: context.cacheDir).toString() + "/"

        // 临时文件目录，等同于缓存目录
        tempCachePath = cachePath
        // The results of mkdirs are ignored, so a directory that cannot be made does not stop
        // construction.
        val rootDir = File(rootPath)
        if (!rootDir.exists()) {
            rootDir.mkdirs()
        }
        val tempCacheDir = File(tempCachePath)
        if (!tempCacheDir.exists()) {
            tempCacheDir.mkdirs()
        }
    }

    /**
     * Builds "<parent of getExternalFilesDir>/apps/<appid>". When getExternalFilesDir returns null
     * it falls back to externalStorageAppRootPath + "apps/" + appid.
     */
    private fun getAppExternalStoragePath(appid: String): String {
        val appExternalFilesDir = context.getExternalFilesDir(null)
        if (null == appExternalFilesDir) {
            return externalStorageAppRootPath + "apps/" + appid
        }
        val externalStorageDirectory = appExternalFilesDir.parentFile
        val path: String = externalStorageDirectory?.path ?: appExternalFilesDir.path
        return "$path/apps/$appid"
    }

    /**
     * Checks app3wPath through File, so it only reports whether the www folder exists on the file
     * system.
     */
    fun checkTFUniAppRes() = File(app3wPath).exists()

    fun convertFullPath(path: String): String? {
        return convertFullPath(null, path)
    }

    fun convertFullPath(path: String, addFileProtocol: Boolean): String? {
        return convertFullPath(null, path, addFileProtocol)
    }

    /**
     * 将一个相对路径转换为全路径
     *
     * @param basePath
     * @param path
     * @return String
     */
    fun convertFullPath(basePath: String?, path: String, addFileProtocol: Boolean = false): String? {
        var basePath = basePath
        var path = path
        val pathHead = "file://"

        //已经是全路径情况下
        if (path.startsWith(pathHead) && !addFileProtocol) {
            return path.substring(pathHead.length)
        } else if (path.startsWith(pathHead) && addFileProtocol) {
            return path
        } else if (path.startsWith(externalStorageDirectoryPath) || path.startsWith(appPrivatePath)) {
            if (addFileProtocol) {
                return pathHead + path
            }
            // Matches storage paths that lack their leading slash. For example, if
            // externalStorageDirectoryPath is "/sdcard", then "sdcard/x.png" becomes
            // "/sdcard/x.png".
            return path
        } else if (path.startsWith(externalStorageDirectoryPath.substring(1)) || path.startsWith(appPrivatePath.substring(1))) {
            if (addFileProtocol) {
                return "file:///" + path
            }
            return "/$path"
        } else {
            //网络资源或已经是类content类型的路径(content://media/external/video/media/96806)，直接返回，无需处理
            if (UniUtil.isNetPath(path) || path.startsWith("content://")) {
                return path
            }
            val preffix = if (addFileProtocol) pathHead else ""

            //相对路径情况下
            if (path.startsWith(UniResource.USER_DATA_PATH)) {
                //  USER_DATA_PATH 转化为应用的私有文件路径
                path = path.substring(UniResource.USER_DATA_PATH.length)
                // A caller-supplied basePath overrides the directory the prefix implies; the
                // prefix itself is still stripped.
                if (null == basePath) {
                    basePath = externalStorageAppFilesPath
                }
            } else if (path.startsWith(UniResource.CACHE_PATH)) {
                //  CACHE_PATH 转化为应用缓存文件夹
                path = path.substring(UniResource.CACHE_PATH.length)
                if (null == basePath) {
                    basePath = cachePath
                }
            } else if (path.startsWith(UniResource.APP_RESOURCE_PATH)) {
                //  资源目录转化为应用资源文件夹
                path = path.substring(UniResource.APP_RESOURCE_PATH.length)
                if (null == basePath) {
                    basePath = app3wPath
                }
            } else if (path.startsWith(UniResource.SANDBOX_PATH)) {
                //  沙盒路径转化为应用根路径
                path = path.substring(UniResource.SANDBOX_PATH.length)
                if (null == basePath) {
                    basePath = externalStorageAppRootPath
                }
            } else if (path.startsWith(UniResource.ANDROID_INTERNAL_SANDBOX_PATH)) {
                //  内部沙盒路径转化为应用私有目录
                path = path.substring(UniResource.ANDROID_INTERNAL_SANDBOX_PATH.length)
                if (null == basePath) {
                    basePath = appPrivatePath
                }
            }
            // Drops one leading separator left after stripping a prefix, so the rest is joined
            // under the base instead of being treated as absolute.
            if (path.startsWith(File.separator)) {
                path = path.substring(1)
            }

            //转换为统一的规范路径去标识一个资源
            if (basePath != null) {
                if (basePath.startsWith(pathHead)) {
                    return UniUtil.standardizedURL(basePath, path)
                }
                return preffix + UniUtil.standardizedURL(basePath, path)
            }
            // A path with no known prefix and no basePath resolves inside the www folder, e.g.
            // "static/a.png" under app3wPath.
            return preffix + UniUtil.standardizedURL(app3wPath, path)
        }
    }

    /**
     * Cache subfolder names; this class itself does not create them.
     */
    companion object {
        //快照存放目录
        const val SNAPSHOT_CACHE_DIR = "uni-snapshot"

        //WebView存放目录
        const val WEB_VIEW_CACHE_DIR = "uni-web-view"

        //imageComponent图片缓存目录
        const val IMAGE_COMPONENT_CACHE_DIR = "uni-net-cache/image"
        const val INTERNAL_IMAGE_CACHE_DIR = "uni-net-cache/image_glide"

        //fontFaceStyle字体缓存目录
        const val FONT_CACHE_DIR = "uni-net-cache/font"

        //内部使用的缓存目录
        private const val INTERNAL_CACHE_DIR = "uni-net-cache"
    }
}
