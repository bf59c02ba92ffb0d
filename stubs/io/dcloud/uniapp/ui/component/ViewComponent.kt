// Stand-in for the framework's built-in native components of `view` (a UniView), `text` (a
// TextView showing the element's text with its nested text children) and `image` (an ImageView
// with `src` read from the app's assets). Layout is plain: a view stacks its children in a column,
// or in a row for `flexDirection: row`, each at its margins, through UniView's offsets.
package io.dcloud.uniapp.ui.component

import android.content.Context
import android.graphics.BitmapFactory
import android.widget.ImageView
import android.widget.TextView
import io.dcloud.uniapp.appframe.PageProxy
import io.dcloud.uniapp.runtime.UniElementImpl
import io.dcloud.uniapp.ui.view.UniView

open class ViewComponent(proxy: PageProxy, componentData: IComponentData) : BasicComponent<UniView>(proxy, componentData) {
    override fun initComponentView(context: Context): UniView = StackView(context).also { it.componentData = componentData }
}

/** A UniView whose children's offsets follow one another (column, or row for flexDirection row). */
open class StackView(context: Context) : UniView(context) {
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val row = UniElementImpl.of(this)?.style?.get("flexDirection") == "row"
        measureChildren(widthMeasureSpec, heightMeasureSpec)
        var pos = 0
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            val lp = child.layoutParams as? OffsetLayoutParams
            if (child.visibility == GONE || lp == null) continue
            val el = UniElementImpl.of(child)
            fun m(side: String) = el?.margin(side) ?: 0
            if (row) {
                lp.offsetX = pos + m("Left"); lp.offsetY = m("Top")
                pos = lp.offsetX + child.measuredWidth + m("Right")
            } else {
                lp.offsetY = pos + m("Top"); lp.offsetX = m("Left")
                pos = lp.offsetY + child.measuredHeight + m("Bottom")
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }
}

open class TextComponent(proxy: PageProxy, componentData: IComponentData) : BasicComponent<TextView>(proxy, componentData) {
    override fun initComponentView(context: Context): TextView = TextView(context).also { it.setTextColor(0xFF000000.toInt()) }
}

open class ImageComponent(proxy: PageProxy, componentData: IComponentData) : BasicComponent<ImageView>(proxy, componentData) {
    override fun initComponentView(context: Context): ImageView = ImageView(context)

    override fun setAttrProperty(key: String?, value: Any?): Boolean {
        if (key != "src") return super.setAttrProperty(key, value)
        val path = value?.toString() ?: return true
        // Where the app's resources resolve the path: an asset of the apk, or a file in debug runs.
        val full = io.dcloud.uniapp.appframe.UniAppManager.getCurrentApp().appResource?.convertFullPath(path) ?: return true
        val bitmap = try {
            if (io.dcloud.uniapp.util.DHFile.isAssetPath(full)) proxy.context.assets.open(full.removePrefix("/android_asset/")).use { BitmapFactory.decodeStream(it) }
            else BitmapFactory.decodeFile(full)
        } catch (e: java.io.IOException) { null }
        hostView?.setImageBitmap(bitmap)
        return true
    }
}
