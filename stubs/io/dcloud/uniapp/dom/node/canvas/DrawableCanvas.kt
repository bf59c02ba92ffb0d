// Stand-in for the framework's canvas drawing context of a view: a recorded drawable and its update.
package io.dcloud.uniapp.dom.node.canvas

import android.graphics.drawable.Drawable

open class DrawableCanvas {
    var resource: Drawable? = null
    var needUpdateWhenViewCreate = false

    open fun update() {}
}
