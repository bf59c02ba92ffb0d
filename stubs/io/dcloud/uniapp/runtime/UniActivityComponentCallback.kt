// Stand-in for the framework runtime's activity callback type: every method is a no-op by default.
package io.dcloud.uniapp.runtime

import android.content.res.Configuration

interface UniActivityComponentCallback {
    fun onPreConfigurationChanged(p: UniActivityParams, newConfig: Configuration) {}
    fun onConfigurationChanged(p: UniActivityParams, newConfig: Configuration) {}
    fun onPreLowMemory(p: UniActivityParams) {}
    fun onLowMemory(p: UniActivityParams) {}
    fun onPreTrimMemory(p: UniActivityParams, level: Int) {}
    fun onTrimMemory(p: UniActivityParams, level: Int) {}
}
