// Stand-in for the native engine's page animations: maps an animation type to anim resources.
package io.dcloud.px

import uni.UNIC50103A.R

object PageAnimation {
    private val open = mapOf(
        "slide-in-right" to (R.anim.slide_in_right to R.anim.slide_out_left),
        "pop-in" to (R.anim.slide_in_right to R.anim.slide_out_left),
        "slide-in-left" to (android.R.anim.slide_in_left to android.R.anim.slide_out_right),
        "fade-in" to (android.R.anim.fade_in to android.R.anim.fade_out),
        "none" to (0 to 0)
    )

    /** The enter animation of [type] for an opening (1) or closing page, or null for an unknown type. */
    fun getEnterAnimation(kind: Int, type: String): Number? = open[type]?.let { if (kind == 1) it.first else it.second }

    fun getExitAnimation(kind: Int, type: String): Number? = open[type]?.let { if (kind == 1) it.second else it.first }
}
