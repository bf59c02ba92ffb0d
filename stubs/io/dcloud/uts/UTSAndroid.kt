// Stand-in for the UTS language's Android bridge (io.dcloud.uts.UTSAndroid).
package io.dcloud.uts

import io.dcloud.uniapp.UniSDKEngine

object UTSAndroid {
    /** Ends the app: every open activity finishes. */
    fun exit() {
        UniSDKEngine.activities.toList().forEach { it.finish() }
    }
}
