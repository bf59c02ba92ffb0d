// Stand-in for the framework runtime's activity callback parameters: the activity, its page route
// and, in the post phase of a callback that returns something, super's result.
package io.dcloud.uniapp.runtime

import android.app.Activity

class UniActivityParams(val activity: Activity, val pageRoute: String, val result: Any? = null)
