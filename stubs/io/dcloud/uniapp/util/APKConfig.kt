// Stand-ins for small framework utilities: the build flags (APKConfig), field reflection
// (ReflectionUtils), asset path test (DHFile) and logging (LogUtils).
package io.dcloud.uniapp.util

import android.util.Log
import io.dcloud.uniapp.runtime.UniResource

object APKConfig {
    /** Debug runs read the app from external storage instead of the apk's assets. */
    var DEBUG = false
    var AUTO_TEST = false
}

object ReflectionUtils {
    /** The field [fieldName] of [clazz] on [target] (null: a static field); null when it cannot be read. */
    fun getFieldValue(target: Any?, fieldName: String, clazz: Class<*>): Any? = try {
        clazz.getDeclaredField(fieldName).apply { isAccessible = true }.get(target)
    } catch (e: Exception) {
        null
    }
}

object DHFile {
    fun isAssetPath(path: String): Boolean = path.startsWith("/android_asset/") || path.startsWith(UniResource.ASSET_PATH)
}

object LogUtils {
    fun d(msg: String) = Log.d("uni", msg)
    fun e(tag: String, msg: String) = Log.e(tag, msg)
}
