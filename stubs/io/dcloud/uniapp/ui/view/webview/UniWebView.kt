// Stand-in for the framework's web-view host: it owns the UniInternalWebView (the view the page
// shows: the component hands it out as its Android view), sets its WebViewClient and download
// listener, and its JS bridge `window.__uniapp_x_`: onContentHeightChange(height) and
// postMessage(json, type) (1: a page message with a `data` object, 2: a web-view service message).
// Bridge calls arrive on the web view's JS thread and are handed to the main thread.
package io.dcloud.uniapp.ui.view.webview

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.view.View
import android.webkit.JavascriptInterface
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import io.dcloud.uniapp.appframe.PageProxy
import io.dcloud.uniapp.runtime.UniWebViewElementLoadDataOptions

@SuppressLint("ViewConstructor", "SetJavaScriptEnabled")
class UniWebView(context: Context, val proxy: PageProxy) : View(context) {
    val mWebView = UniInternalWebView(context)
    private var onError: ((Int, String, String) -> Unit)? = null
    private var onLoading: ((String) -> Unit)? = null
    private var onLoaded: ((String) -> Unit)? = null
    private var onDownload: ((String, String, String, String, Long) -> Unit)? = null
    private var onMessage: ((String, Int) -> Unit)? = null
    private var onContentHeightChange: ((Number) -> Unit)? = null

    init {
        mWebView.settings.javaScriptEnabled = true
        mWebView.settings.domStorageEnabled = true
        mWebView.addJavascriptInterface(Bridge(), "__uniapp_x_")
        mWebView.webViewClient = object : WebViewClient() {
            override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
                onLoading?.invoke(url)
            }

            override fun onPageFinished(view: WebView, url: String) {
                mWebView.observeContentHeight()
                onLoaded?.invoke(url)
            }

            override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) {
                if (request.isForMainFrame) onError?.invoke(error.errorCode, error.description.toString(), request.url.toString())
            }
        }
        mWebView.setDownloadListener { url, userAgent, contentDisposition, mimetype, contentLength ->
            onDownload?.invoke(url, userAgent, contentDisposition, mimetype, contentLength)
        }
    }

    inner class Bridge {
        @JavascriptInterface
        fun onContentHeightChange(height: Float) {
            mWebView.post {
                mWebView.mContentHeight = height
                onContentHeightChange?.invoke(height)
            }
        }

        @JavascriptInterface
        fun postMessage(params: String, type: Int) {
            mWebView.post { onMessage?.invoke(params, type) }
        }
    }

    fun setOnErrorListener(l: (code: Int, errMsg: String, url: String) -> Unit) { onError = l }
    fun setOnLoadingListener(l: (url: String) -> Unit) { onLoading = l }
    fun setOnLoadedListener(l: (url: String) -> Unit) { onLoaded = l }
    fun setOnDownloadListener(l: (url: String, userAgent: String, contentDisposition: String, mimetype: String, contentLength: Long) -> Unit) { onDownload = l }
    fun setOnMessageListener(l: (params: String, type: Int) -> Unit) { onMessage = l }
    fun setOnContentHeightChangeListener(l: (height: Number) -> Unit) { onContentHeightChange = l }

    fun loadUrl(url: String) = mWebView.loadUrl(url)

    fun loadData(options: UniWebViewElementLoadDataOptions) =
        mWebView.loadDataWithBaseURL(options.baseURL, options.data, options.mimeType ?: "text/html", options.encoding ?: "utf-8", options.historyURL)

    fun reload() = mWebView.reload()
    fun goBack() = mWebView.goBack()
    fun goForward() = mWebView.goForward()
    fun stop() = mWebView.stopLoading()

    fun setBounces(bounces: Boolean) {
        mWebView.overScrollMode = if (bounces) OVER_SCROLL_ALWAYS else OVER_SCROLL_NEVER
    }

    fun setDisableUserSelectMenu(disable: Boolean) { mWebView.mDisableUserSelectMenu = disable }
    fun setHorizontalScrollBarAccess(access: Boolean) { mWebView.isHorizontalScrollBarEnabled = access }
    fun setVerticalScrollBarAccess(access: Boolean) { mWebView.isVerticalScrollBarEnabled = access }
    fun setNestedScroll(type: String) { mWebView.mNestedScrollType = type }

    /** No effect: the page's colour scheme and styles are the web content's own here. */
    fun setDarkMode(dark: Boolean) {}
    /**
     * Every argument is ignored in this stub, so nothing is shown, unlike the uni-app x web-view,
     * whose webview-styles set the colour of its loading progress bar.
     */
    fun setWebViewStyles(styles: Map<String, Any?>) {}

    fun onDestroy() {
        (mWebView.parent as? android.view.ViewGroup)?.removeView(mWebView)
        mWebView.destroy()
    }
}
