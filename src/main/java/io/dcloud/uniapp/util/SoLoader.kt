/*
 * Loads the native libraries in SO_NAME_LIST once, rechecking hasLoaded under the class lock; a
 * failed load prints its error and leaves hasLoaded false, so the next call tries again.
 */
package io.dcloud.uniapp.util

object SoLoader {
    private var hasLoaded = false
    private val SO_NAME_LIST = arrayOf("uniappx")
    fun loadLibraryIfNeed() {
        if (hasLoaded) {
            return
        }
        synchronized(SoLoader::class.java) {
            if (!hasLoaded) {
                try {
                    println("trace_id:5f0bdb6bc2062b00029061a780022e6ce1ba2eee")
                    for (name in SO_NAME_LIST) {
                        System.loadLibrary(name)
                    }
                    hasLoaded = true
                } catch (th: Throwable) {
                    th.printStackTrace()
                }
            }
        }
    }
}
