/*
 * Screen and view helpers: they measure the display, detect tall screens and navigation bars, and
 * render views into bitmaps. takeScreenshot picks the content to draw, turning to a scroller's
 * first child so the whole scrolled content is drawn. It hides scrollbars found by
 * getHasScrollbarsViews, draws through RenderContainer.drawFixedView or captureView, then turns
 * those scrollbars back on. captureView only walks the view tree by hand when a TextureView is
 * inside, because that walk reads TextureView.bitmap directly. isAllScreenDevice stores its answer
 * in the two public flags, so the first call fixes the result for every later call.
 */
package io.dcloud.uniapp.util

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.PixelFormat
import android.graphics.Point
import android.graphics.Rect
import android.graphics.drawable.LayerDrawable
import android.os.Build
import android.util.DisplayMetrics
import android.view.TextureView
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.core.view.children
import androidx.core.view.get
import io.dcloud.px.BorderDrawable
import io.dcloud.px.DeviceUtils
import io.dcloud.uniapp.UniSDKEngine
import io.dcloud.uniapp.appframe.ui.RenderContainer
import io.dcloud.uniapp.ui.view.refresh.wrapper.BounceSmartScrollerView
import io.dcloud.uniapp.ui.view.scroller.UniHorizontalScrollerView
import io.dcloud.uniapp.ui.view.scroller.UniScrollerView
import io.dcloud.uniapp.ui.view.webview.UniWebView
import kotlin.math.roundToInt

object ViewUtils {
    /**
     * Cache for isAllScreenDevice: once this is true, mIsAllScreenDevice is returned without
     * measuring again.
     */
    var mHasCheckAllScreen = false
    var mIsAllScreenDevice = false

    /**
     * getRealMetrics reports the full display size, including areas under system bars, unlike
     * getScreenWidth, which reads the resources' metrics.
     */
    fun getRealScreenWidth(context: Activity): Int {
        val metrics = DisplayMetrics()
        val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        windowManager.defaultDisplay.getRealMetrics(metrics)
        return metrics.widthPixels
    }

    fun getRealScreenHeight(context: Activity): Int {
        val metrics = DisplayMetrics()

        val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        windowManager.defaultDisplay.getRealMetrics(metrics)
        return metrics.heightPixels
    }

    /**
     * w and h must be read before getRealMetrics, because dm is the resources' own DisplayMetrics
     * object and the call writes into it. Example: the app is portrait at 1080x2200, but the real
     * metrics report 2340x1080 (landscape), so the app height 2200 is returned instead of 1080.
     */
    private fun getHeightOfAllScreen(context: Activity): Int {
        val dm = context.resources.displayMetrics
        val w = dm.widthPixels
        val h = dm.heightPixels
        val isPortrait = w < h
        val wm = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        wm.defaultDisplay.getRealMetrics(dm)
        val realW = dm.widthPixels
        val realH = dm.heightPixels
        if (realW > realH && isPortrait) {
            return h
        }
        return realH
    }

    /**
     * Draws the tree one view at a time, with each view's on-screen offset passed in as left/top
     * rather than built up on the canvas. Views that are not VISIBLE (INVISIBLE or GONE) are
     * skipped together with all their children.
     */
    private fun captureTextureView(view: View, canvas: Canvas, left: Float = 0f, top: Float = 0f) {
        if (view.visibility != View.VISIBLE) {
            return
        }
        if (view is ViewGroup) {
            canvas.save()
            canvas.translate(left, top)
            // The group's background is drawn with the group's own alpha, scaled to 0..255, at the
            // group's size.
            view.background?.run {
                alpha = (view.alpha * 255).roundToInt()
                setBounds(0, 0, view.width, view.height)
                draw(canvas)
            }
            try {
                // getDeclaredMethod only finds an onDraw declared on the view's exact class; when
                // there is none, the exception is swallowed and only the background is drawn.
                val method = view.javaClass.getDeclaredMethod("onDraw", Canvas::class.java)
                method.isAccessible = true
                method.invoke(view, canvas)
            } catch (e: Exception) {
            }
            // The canvas is restored before recursing, so the translations don't stack; each child
            // instead gets its parent offset plus its x/y. Example: a child at x=20 inside a group
            // drawn at left=10 is drawn at 30.
            canvas.restore()
            view.children.forEach {
                captureTextureView(it, canvas, left + it.x, top + it.y)
            }
        } else if (view is TextureView) {
            // bitmap is null when the TextureView has no content yet; the view is then skipped.
            view.bitmap?.let {
                canvas.drawBitmap(it, left, top, null)
            }
        } else {
            canvas.save()
            canvas.translate(left, top)
            view.draw(canvas)
            canvas.restore()
        }
    }

    /**
     * When no TextureView is in the tree, a plain View.draw is used instead.
     */
    fun captureView(view: View, canvas: Canvas) {
        if (containsTextureView(view)) {
            captureTextureView(view, canvas)
        } else {
            view.draw(canvas)
        }
    }

    /**
     * Depth-first search that stops at the first TextureView it finds.
     */
    private fun containsTextureView(view: View): Boolean {
        if (view is ViewGroup) {
            view.children.forEach {
                if (containsTextureView(it)) {
                    return true
                }
            }
        } else if (view is TextureView) {
            return true
        }
        return false
    }

    /**
     * With no context given, the application's resource metrics are used.
     */
    fun getScreenHeight(cxt: Context? = null): Int = (cxt ?: UniSDKEngine.application).resources.displayMetrics.heightPixels
    fun getScreenWidth(cxt: Context? = null): Int = (cxt ?: UniSDKEngine.application).resources.displayMetrics.widthPixels

    /**
     * True when a visible view's top lies strictly between 0 and the screen height, or when the
     * view crosses the top edge. Example: top y=-50 with height 100 gives -50+100 > 0, so true;
     * top y=2500 on a 2400-pixel screen gives false. The height is taken from layoutParams when
     * they exist.
     */
    fun onScreenArea(view: View?): Boolean {
        view?.run {
            if (visibility == View.VISIBLE) {
                val location = IntArray(2)
                getLocationOnScreen(location)
                val viewHeight = (layoutParams?.height ?: height)
                if ((location[1] > 0 && location[1] - getScreenHeight(UniSDKEngine.application) < 0) || (location[1] + viewHeight > 0 && location[1] <= 0)) {
                    return true
                }
            }
        }
        return false
    }

    /**
     * color ushr 24 extracts the alpha byte, 0..255, without sign extension.
     */
    fun getOpacityFromColor(color: Int) = when (color ushr 24) {
        0xFF -> PixelFormat.OPAQUE
        0x00 -> PixelFormat.TRANSPARENT
        else -> PixelFormat.TRANSLUCENT
    }

    //multiply the color alpha and an alpha value
    fun multiplyColorAlpha(color: Int, alpha: Int): Int {
        // 255 returns the color unchanged and 0 clears its alpha. Other values are expected in
        // 0..255 and are not clamped.
        var color = color
        if (alpha == 255)
            return color
        if (alpha == 0)
            return color and 0x00FFFFFF
        var colorAlpha = color ushr 24
        // alpha + (alpha shr 7) maps 0..255 onto 0..256, so the shr 8 that follows stands in for
        // dividing by 255. Example: color alpha 128 with alpha 128 gives 128*129=16512, shifted
        // right by 8 = 64.
        colorAlpha *= alpha + (alpha shr 7)
        colorAlpha = colorAlpha shr 8
        color = color and 0x00FFFFFF
        color = color or (colorAlpha shl 24)
        return color
    }

    /**
     * 截屏
     * @param v 需要截屏的view
     * @param offsetX 裁切x坐标
     * @param offsetY 裁切y坐标
     */
    fun takeScreenshot(v: View, offsetX: Int = 0, offsetY: Int = 0, backgroundColor: Int = Color.WHITE, quality: String = "auto", retainScrollbar: Boolean = false): Bitmap? {
        // Picks the view to draw and its size. Plain views use their own bounds, while scrollers
        // use their first child, whose height is the full content height.
        var height: Int
        var width: Int
        var contentView = v
        if (v is UniWebView) {
            // Only under the debug auto-test flags is the inner WebView's whole page captured.
            // Example: contentHeight 1000 at scale 2.0 gives height 2000.
            if (APKConfig.DEBUG && APKConfig.AUTO_TEST) {
                contentView = v.mWebView
                height = (v.mWebView.contentHeight * v.mWebView.scale).roundToInt()
                width = contentView.width
                LogUtils.d("webview height -> ${contentView.height} webview content height -> $height")
            } else {
                height = v.height
                width = v.width
                contentView = v
            }
        } else if (contentView is UniScrollerView) {
            contentView = contentView[0]
            height = contentView.height
            width = contentView.width
        } else if (contentView is UniHorizontalScrollerView) {
            contentView = contentView[0]
            height = contentView.height
            width = contentView.width
        } else if (contentView is BounceSmartScrollerView) {
            contentView = contentView.innerView[0]
            height = contentView.height
            width = contentView.width
        } else {
            height = v.height
            width = v.width
            contentView = v
        }
        // Returns null before any scrollbar is changed, so there is nothing to restore.
        if (width <= 0 || height <= 0) {
            LogUtils.e("takeScreenshot", "takeScreenshot Error : view width or height is 0")
            return null
        }

        var viewsInfo: ArrayList<ViewInfo> = ArrayList()
        if (!retainScrollbar) {
            // The views are collected first so that exactly these views are turned back on after
            // drawing.
            getHasScrollbarsViews(contentView, viewsInfo)
            if (!viewsInfo.isEmpty()) {
                viewsInfo.forEach {
                    setScrollBarEnabled(it, false)
                }
            }
        }

        // "low" always gives RGB_565, which has no alpha channel, and "high" gives ARGB_8888. Any
        // other value gives ARGB_8888 only on API 26 and above.
        val config = when {
            quality == "low" ->
                Bitmap.Config.RGB_565
            quality == "high" -> {
                Bitmap.Config.ARGB_8888
            }
            else -> if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                Bitmap.Config.ARGB_8888
            } else {
                Bitmap.Config.RGB_565
            }
        }

        // The offsets crop from the left and top. Example: width 1080 with offsetX 100 gives a
        // bitmap 980 wide. An offset equal to or larger than the size gives a non-positive
        // dimension, and createBitmap throws.
        val bitmap = Bitmap.createBitmap(width - offsetX, height - offsetY, config)
        val canvas = Canvas(bitmap)
        // With a transparent background the fill is skipped, and the new bitmap's initial pixels
        // remain.
        if (backgroundColor != Color.TRANSPARENT) {
            canvas.drawColor(backgroundColor)
        }
        val parent = v.parent
        // Inside a RenderContainer, the container draws both the original view and the content
        // view and applies the offsets itself. Otherwise the canvas is shifted by minus the
        // offsets, so the cropped area starts at the origin.
        if (parent is RenderContainer) {
            parent.drawFixedView(canvas, v, contentView, offsetX, offsetY)
        } else {
            canvas.translate(-offsetX.toFloat(), -offsetY.toFloat())
            captureView(contentView, canvas)
        }

        if (!retainScrollbar && !viewsInfo.isEmpty()) {
            viewsInfo.forEach {
                setScrollBarEnabled(it, true)
            }
        }
        return bitmap
    }

    /**
     * One record per scrollbar axis, so a restore can turn back on exactly the axis that was
     * turned off.
     */
    class ViewInfo(val view: View, val isVertical: Boolean)

    private fun setScrollBarEnabled(info: ViewInfo, isEnabled: Boolean) {
        if (info.isVertical) {
            info.view.isVerticalScrollBarEnabled = isEnabled
        } else {
            info.view.isHorizontalScrollBarEnabled = isEnabled
        }
    }

    /**
     * Children are collected before their parent.
     */
    private fun getHasScrollbarsViews(view: View, viewArray: ArrayList<ViewInfo>) {
        if (view is ViewGroup) {
            view.children.forEach {
                getHasScrollbarsViews(it, viewArray)
            }
        }
        // A view with both scrollbars enabled is recorded once for each.
        if (view.isVerticalScrollBarEnabled) {
            viewArray.add(ViewInfo(view, true))
        }
        if (view.isHorizontalScrollBarEnabled) {
            viewArray.add(ViewInfo(view, false))
        }
    }

    /**
     * Looks up the system dimen "navigation_bar_height" by name. It returns 0 when hasNavBar is
     * false or the resource is not found, since getIdentifier then returns 0.
     */
    fun getNavigationBarHeight(activity: Activity, hasNavBar: Boolean): Int {
        var result = 0
        if (hasNavBar) {
            val resources = activity.resources
            val resourceId =
                resources.getIdentifier("navigation_bar_height", "dimen", "android")
            if (resourceId > 0) {
                result = resources.getDimensionPixelSize(resourceId)
            }
        }
        return result
    }

    /**
     * On API 28 and above, any display cutout counts as a full screen. rootWindowInsets is null
     * before the decor view is attached, and the check then falls through to the aspect ratio,
     * whose result is also cached.
     */
    fun isAllScreenDevice(context: Activity): Boolean {
        if (mHasCheckAllScreen) {
            return mIsAllScreenDevice
        }
        mHasCheckAllScreen = true
        mIsAllScreenDevice = false
        // android P 以上有标准的 API 来判断是否全面屏
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            val mainWindow = context.window
            val decorView = mainWindow.decorView
            val windowInsets = decorView.rootWindowInsets
            val displayCutout = windowInsets?.displayCutout
            if (null != displayCutout) {
                mIsAllScreenDevice = true
                return true
            }
        }

        val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val display = windowManager.defaultDisplay
        val point = Point()
        display.getRealSize(point)
        val width: Float
        val height: Float
        // Puts the short side in width and the long side in height, so orientation doesn't matter.
        if (point.x < point.y) {
            width = point.x.toFloat()
            height = point.y.toFloat()
        } else {
            width = point.y.toFloat()
            height = point.x.toFloat()
        }
        // Example: 1080x2340 gives 2.17, so true; 1080x1920 gives 1.78, so false.
        if (height / width >= 1.97f) {
            mIsAllScreenDevice = true
        }
        return mIsAllScreenDevice
    }

    fun isNavigationBarExist(activity: Activity): Boolean {
        // Decor children whose id is -1 are skipped. getResourceEntryName throws for ids it cannot
        // resolve, and that child is then ignored.
        if (DeviceUtils.isDecorNavBarCheckRequired()) {
            // look for a visible "navigationBarBackground" child of the decor view
            val vp = activity.window.decorView as ViewGroup
            val childCount = vp.childCount
            for (i in 0 until childCount) {
                vp.getChildAt(i).context.packageName
                try {
                    if (vp.getChildAt(i).id != -1 &&
                        activity.resources.getResourceEntryName(vp.getChildAt(i).id) == "navigationBarBackground" &&
                        vp.getChildAt(i).visibility == View.VISIBLE) {
                        return true
                    }
                } catch (e: Exception) {
                }

            }
            return false
        }

        // Example: a real height of 2340 with a visible frame from top 0 and height 2214 gives a
        // bottom of 2214, which differs from 2340, so a bar is reported.
        val rect = Rect()
        val metrics = DisplayMetrics()
        activity.window.decorView.getWindowVisibleDisplayFrame(rect)

        // 使用原生方法来获取屏幕的实际高度，
        // 当有导航栏时，高度 = 内容高度 + 导航栏高度；
        // 没有导航栏时，高度 = 内容高度
        activity.windowManager.defaultDisplay.getRealMetrics(metrics)

        // 获取内容顶部和底部的距离
        val contentTopAndBottom = rect.top + rect.height()

        // 通过判断 屏幕的高度 和 内容高度 + 可视化的顶部位置 是否相等来判断有无 导航栏
        return metrics.heightPixels != contentTopAndBottom
    }

    /**
     * fixedContainerBitmap is recycled after being drawn, so callers must not use it afterwards.
     */
    fun mergeBitmap(bitmap: Bitmap, fixedContainerBitmap: Bitmap, left: Float = 0f, top: Float = 0f) {
        Canvas(bitmap).drawBitmap(fixedContainerBitmap, left, top, null)
        fixedContainerBitmap.recycle()
    }

    /**
     * Returns the background itself if it is a BorderDrawable, otherwise the first BorderDrawable
     * layer of a LayerDrawable, or else null.
     */
    fun getBorderDrawable(view: View): BorderDrawable? =
        when (val background = view.background) {
            is BorderDrawable -> {
                background
            }
            is LayerDrawable -> {
                if (background.numberOfLayers > 0) {
                    (0 until background.numberOfLayers)
                            .mapNotNull { background.getDrawable(it) }
                            .firstOrNull { it is BorderDrawable }
                            as BorderDrawable?
                } else null
            }
            else -> {
                null
            }
        }
}
