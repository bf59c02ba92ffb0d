// TEMPORARY stand-in for the first commit's util/ViewUtils.kt while that file is still pending (it
// needs the scroll-view and web-view classes): only getBorderDrawable, which OverflowView calls.
// Delete this file when ViewUtils.kt comes into the build.
package io.dcloud.uniapp.util

import android.view.View
import io.dcloud.px.BorderDrawable

object ViewUtils {
    fun getBorderDrawable(view: View): BorderDrawable? = view.background as? BorderDrawable
}
