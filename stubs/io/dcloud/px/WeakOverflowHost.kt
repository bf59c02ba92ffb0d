// Stand-in for the framework's holder of the children that overflow a wrapper view.
package io.dcloud.px

import android.view.ViewGroup
import java.lang.ref.WeakReference

interface WeakOverflowHost {
    fun getWeakOverflowChildren(): List<WeakReference<ViewGroup>>?
    fun setWeakOverflowChildren(w: List<WeakReference<ViewGroup>>?)
}
