// Stand-in for the framework's built-in native components of `view` (a UniView), `text` (a
// TextView showing the styled text of the element and its nested texts, redrawn when a font loads) and `image` (an ImageView
// with `src` read from the app's assets). Layout is plain: a view stacks its children in a column,
// or in a row for `flexDirection: row`, each at its margins, through UniView's offsets.
package io.dcloud.uniapp.ui.component

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.BitmapFactory
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import io.dcloud.uniapp.appframe.PageProxy
import io.dcloud.uniapp.runtime.UniElementImpl
import io.dcloud.uniapp.ui.view.UniView
import io.dcloud.uniapp.util.TypeFaceUtil
import androidx.localbroadcastmanager.content.LocalBroadcastManager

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
    override fun initComponentView(context: Context): TextView = TextView(context).also {
        it.setTextColor(0xFF000000.toInt())
        // while on screen, a font that TypeFaceUtil announces as loaded redraws the text with it
        val fontLoaded = object : BroadcastReceiver() {
            override fun onReceive(c: Context, intent: Intent) { element?.updateText() }
        }
        it.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
            override fun onViewAttachedToWindow(v: View) = LocalBroadcastManager.getInstance(v.context)
                .registerReceiver(fontLoaded, IntentFilter(TypeFaceUtil.ACTION_TYPE_FACE_AVAILABLE))
            override fun onViewDetachedFromWindow(v: View) = LocalBroadcastManager.getInstance(v.context).unregisterReceiver(fontLoaded)
        })
    }
}

open class ImageComponent(proxy: PageProxy, componentData: IComponentData) : BasicComponent<ImageView>(proxy, componentData) {
    override fun initComponentView(context: Context): ImageView = ImageView(context)

    override fun setAttrProperty(key: String?, value: Any?): Boolean {
        if (key != "src") return super.setAttrProperty(key, value)
        val path = value?.toString()?.removePrefix("/") ?: return true
        val assets = proxy.context.assets
        // The path as given, or under an app's www folder of the assets.
        val candidates = listOf(path) + (assets.list("apps") ?: emptyArray()).map { "apps/$it/www/$path" }
        for (p in candidates) {
            val bitmap = try { assets.open(p).use { BitmapFactory.decodeStream(it) } } catch (e: java.io.IOException) { null }
            if (bitmap != null) { hostView?.setImageBitmap(bitmap); break }
        }
        return true
    }
}
