/*
 * Wraps a UniWebView as the web-view component: it creates the view, maps page attributes onto it,
 * exposes navigation and script calls, and turns the view's callbacks into component events.
 * createComponentHostView lets the base class build the host view, then registers error, loading,
 * loaded, download, message and content-height listeners. These forward to sendEvent, or to the
 * page proxy for service messages. Most public calls go through the nullable hostView, so they do
 * nothing until the host view exists. loadData instead stores its options in mLoadDataOptions and
 * mLoadDataLazy, and setAttrProperty replays them once the host view is present.
 */
package io.dcloud.uniapp.ui.component

import android.content.Context
import android.net.Uri
import android.view.View
import io.dcloud.uniapp.appframe.PageProxy
import io.dcloud.uniapp.runtime.UniWebViewContentHeightChangeEvent
import io.dcloud.uniapp.runtime.UniWebViewContentHeightChangeEventDetail
import io.dcloud.uniapp.runtime.UniWebViewDownloadEvent
import io.dcloud.uniapp.runtime.UniWebViewDownloadEventDetail
import io.dcloud.uniapp.runtime.UniWebViewElementLoadDataOptions
import io.dcloud.uniapp.runtime.UniWebViewErrorEvent
import io.dcloud.uniapp.runtime.UniWebViewErrorEventDetail
import io.dcloud.uniapp.runtime.UniWebViewLoadEvent
import io.dcloud.uniapp.runtime.UniWebViewLoadEventDetail
import io.dcloud.uniapp.runtime.UniWebViewLoadingEvent
import io.dcloud.uniapp.runtime.UniWebViewLoadingEventDetail
import io.dcloud.uniapp.runtime.UniWebViewMessageEvent
import io.dcloud.uniapp.runtime.UniWebViewMessageEventDetail
import io.dcloud.uniapp.runtime.UniWebViewServiceMessageEvent
import io.dcloud.uniapp.ui.view.webview.UniWebView
import io.dcloud.uniapp.util.UniUtil
import io.dcloud.uts.JSON
import io.dcloud.uts.UTSJSONObject
import io.dcloud.uts.utsArrayOf

/**
 * uni-app内置组件 web-view。
 */
class WebViewComponent constructor (proxy: PageProxy, componentData: IComponentData) : BasicComponent<UniWebView>(proxy, componentData) {

    /**
     * Builds the UniWebView bound to this page's proxy; listeners are attached later in
     * createComponentHostView, not here.
     */
    override fun initComponentView(context: Context): UniWebView {
        val webView = UniWebView(context, proxy);
        return webView;
    }

    /**
     * 重新加载<uni-webview/>对应的页面。
     */
    fun reload () {
        hostView?.reload()
    }

    /**
     * 加载数据到WebView中，类似常规的加载URL.
     */
    fun loadData (options: UniWebViewElementLoadDataOptions) {
        // When the host view does not exist yet, only the latest options are kept. They are
        // replayed by the first setAttrProperty call after the host view exists, not here.
        if(hostView == null){
            mLoadDataLazy = true
            mLoadDataOptions = options
        } else {
            hostView?.loadData(options)
        }
    }

    /**
     * 执行JavaScript代码。
     */
    fun evalJS (js: String) {
        // Code that lacks the IIFE prefix is wrapped, so "alert(1)" becomes
        // "javascript:(function(){alert(1);})();" and runs through loadUrl; code that already
        // starts with the prefix is passed through unchanged.
        var newjs = js
        if (!newjs.startsWith("javascript:(function(){")) {
            newjs = "javascript:(function(){" + newjs + ";})();"
        }
        hostView?.loadUrl(newjs)
    }

    /**
     * 在历史记录栈上后退一步。
     */
    fun back () {
        hostView?.goBack()
    }

    /**
     * 在历史记录栈上前进一步
     */
    fun forward () {
        hostView?.goForward()
    }

    /**
     * 停止网页加载。
     */
    fun stop () {
        hostView?.stop()
    }

    /**
     * Each handled key returns true after pushing its value to the host view, even when hostView
     * is null and nothing is applied; unknown keys fall through to the base class. Boolean flags
     * pass a default to UniUtil.getBoolean: true for bounces, both scroll bar settings and
     * darkMode, and false for disableUserSelectMenu.
     */
    override fun setAttrProperty(key: String?, value: Any?): Boolean {
        // A deferred loadData is replayed before the attribute itself is handled, once hostView
        // exists; until then it stays deferred.
        if(mLoadDataLazy && hostView != null){
            mLoadDataLazy = false;
            // hostView is non-null at this point, so this loadData call loads directly instead of
            // deferring again.
            mLoadDataOptions?.let { loadData(it) }
            mLoadDataOptions = null
        }
        when (key) {
            // 默认为 true。
            "bounces" -> {
                hostView?.setBounces(UniUtil.getBoolean(value,true))
                return true
            }
            "disableUserSelectMenu" -> {
                hostView?.setDisableUserSelectMenu(UniUtil.getBoolean(value,false))
                return true
            }
            "horizontalScrollBarAccess" -> {
                hostView?.setHorizontalScrollBarAccess(UniUtil.getBoolean(value,true))
                return true
            }
            "verticalScrollBarAccess" -> {
                hostView?.setVerticalScrollBarAccess(UniUtil.getBoolean(value,true))
                return true
            }
            "darkMode" -> {
                hostView?.setDarkMode(UniUtil.getBoolean(value,true))
                return true
            }
            "androidNestedScroll" -> {
                // "all" is passed as the default string; a null result leaves the nested scroll
                // mode unchanged.
                UniUtil.getString(value, "all")?.let {
                    hostView?.setNestedScroll(it)
                }
                return true
            }
            "webviewStyles" -> {
                (value as? UTSJSONObject)?.toMap()?.let {
                    // Only a UTSJSONObject value is applied, after conversion to a map; any other
                    // type is ignored but still reported as handled.
                    hostView?.setWebViewStyles(it)
                }
                return true
            }
            "src" -> {
                val url = UniUtil.getString(value)
                if (url != null) {
                    // A src that yields no string is ignored, and the current page stays loaded.
                    hostView?.loadUrl(url)
                }
                return true
            }
        }
        return super.setAttrProperty(key, value)
    }

    /**
     * super.createComponentHostView must run first so that hostView exists before the listeners
     * are attached to it.
     */
    override fun createComponentHostView() {
        super.createComponentHostView()
        hostView?.setOnErrorListener { code, errMsg, url ->
            var errorCode: Int = code;
            var href = ""
            // href keeps a file URL whole. For any other URL it is rebuilt from the scheme and
            // authority only, so path and query are dropped. The full url fills both remaining
            // detail fields.
            if( url.startsWith("file://") ){
                href = url
            }else{
                val uri = Uri.parse(url)
                href = uri.scheme + "://" + uri.authority
            }
            this.sendEvent(
                "error", UniWebViewErrorEvent(
                    "error",
                    UniWebViewErrorEventDetail(
                        "uni-web-view",
                        errorCode,
                        errMsg,
                        href,
                        url,
                        url
                    )
                )
            )
        }
        hostView?.setOnLoadingListener() { url ->
            this.sendEvent(
                "loading", UniWebViewLoadingEvent(
                    "loading",
                    UniWebViewLoadingEventDetail(url,url)
                )
            )
        }
        hostView?.setOnLoadedListener() { url ->
            this.sendEvent(
                "loaded",
                UniWebViewLoadEvent(
                    "loaded",
                    UniWebViewLoadEventDetail(url, url)
                )
            )
            // Each finished load raises two events with the same detail: first loaded, then load.
            this.sendEvent(
                "load", UniWebViewLoadEvent(
                    "load",
                    UniWebViewLoadEventDetail(url, url)
                )
            )
        }
        hostView?.setOnDownloadListener { url, userAgent, contentDisposition, mimetype, contentLength ->
            this.sendEvent("download", UniWebViewDownloadEvent(
                "download",
                UniWebViewDownloadEventDetail(
                    url,
                    userAgent,
                    contentDisposition,
                    mimetype,
                    contentLength.toLong()
                )
            ))
        }
        // Type 1 becomes a component message event and type 2 goes to the page as
        // onWebViewServiceMessage; any other type is dropped.
        hostView?.setOnMessageListener { params, type ->
            when (type) {
                // 1: 页面消息，2: web-view service 消息
                1 -> {
                    // Nothing is sent when params does not parse to an object or lacks a data
                    // object; the data object becomes the single element of the detail array.
                    JSON.parseObject(params)?.let {
                        it.getJSON("data")?.let {
                            val event = UniWebViewMessageEvent(
                                "message",
                                UniWebViewMessageEventDetail(utsArrayOf(it))
                            )
                            this.sendEvent("message", event)
                        }
                    }
                }
                2 -> {
                    JSON.parseObject(params)?.let {
                        val event = UniWebViewServiceMessageEvent("onWebViewServiceMessage", it)
                        proxy.dispatchPageEvent("onWebViewServiceMessage", event)
                    }
                }
            }
        }
        hostView?.setOnContentHeightChangeListener { height ->
            this.sendEvent(
                "contentheightchange",
                UniWebViewContentHeightChangeEvent(
                    "contentheightchange",
                    UniWebViewContentHeightChangeEventDetail(height)
                )
            )

        }
    }

    /**
     * Returns the inner WebView held by the host view rather than the host view itself.
     */
    override fun getAndroidView(): View? {
        return hostView?.mWebView
    }

    override fun destroy() {
        // The web view's own teardown runs before the base class destroy.
        hostView?.onDestroy();
        super.destroy();
    }

    /**
     * Options from the latest loadData call made before hostView existed; cleared once they are
     * replayed.
     */
    private var mLoadDataOptions: UniWebViewElementLoadDataOptions? = null

    /**
     * True while a deferred loadData is waiting for setAttrProperty to replay it.
     */
    private var mLoadDataLazy: Boolean = false

}
