// Stand-in for the framework runtime's activity callback type: every method is a no-op by default.
package io.dcloud.uniapp.runtime

import android.os.Bundle

/**
 * Activity lifecycle hooks in Pre and post pairs, each with an empty default body.
 */
interface UniActivityLifeCycleCallback {
    fun onPreCreate(p: UniActivityParams, savedInstanceState: Bundle?) {}
    fun onCreate(p: UniActivityParams, savedInstanceState: Bundle?) {}
    fun onPreDestroy(p: UniActivityParams) {}
    fun onDestroy(p: UniActivityParams) {}
    fun onPrePause(p: UniActivityParams) {}
    fun onPause(p: UniActivityParams) {}
    fun onPreRestart(p: UniActivityParams) {}
    fun onRestart(p: UniActivityParams) {}
    fun onPreResume(p: UniActivityParams) {}
    fun onResume(p: UniActivityParams) {}
    fun onPreStart(p: UniActivityParams) {}
    fun onStart(p: UniActivityParams) {}
    fun onPreStop(p: UniActivityParams) {}
    fun onStop(p: UniActivityParams) {}
}
