// Stand-in for the framework's start-time trace.
package io.dcloud.uniapp.util

object AppTimeTrace {
    var apkStartTime: Long = 0L
    val timeMillis: Long get() = System.currentTimeMillis()
}
