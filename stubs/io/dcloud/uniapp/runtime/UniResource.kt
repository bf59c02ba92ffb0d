// Stand-in for the framework's virtual path prefixes that app code and styles use in paths.
package io.dcloud.uniapp.runtime

object UniResource {
    /** The app's files folder. */
    const val USER_DATA_PATH = "usr://"
    /** The app's cache folder. */
    const val CACHE_PATH = "cache://"
    /** The app's www resource folder. */
    const val APP_RESOURCE_PATH = "app://"
    /** The app's storage root. */
    const val SANDBOX_PATH = "sandbox://"
    /** The app's private data folder. */
    const val ANDROID_INTERNAL_SANDBOX_PATH = "internal://"
    /** The apk's assets as a file url. */
    const val ASSET_PATH = "file:///android_asset/"
}
