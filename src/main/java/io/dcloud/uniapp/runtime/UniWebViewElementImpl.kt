/*
 * Implements the web view element by passing navigation, load and script calls to the page's
 * WebViewComponent through the UI queue. contentHeight instead reads the Android view directly on
 * the caller's thread. By default the element fills its parent and accepts no children.
 */
package io.dcloud.uniapp.runtime

import io.dcloud.uniapp.UniSDKEngine
import io.dcloud.uniapp.dom.node.PageNode
import io.dcloud.uniapp.interfaces.INodeData
import io.dcloud.uniapp.ui.component.WebViewComponent
import io.dcloud.uniapp.ui.view.webview.UniInternalWebView
import io.dcloud.uts.Map
import io.dcloud.uts.utsMapOf

@Suppress("INAPPLICABLE_JVM_NAME", "UNRESOLVED_REFERENCE", "UNRESOLVED_REFERENCE_WRONG_RECEIVER", "NAME_SHADOWING", "USELESS_CAST")
open class UniWebViewElementImpl : UniElementImpl, UniWebViewElement {
    constructor(data: INodeData, pageNode: PageNode) : super(data, pageNode) {}
    /**
     * Default width and height both fill the parent.
     */
    override fun getDefaultStyle(): Map<String, Any> {
        return utsMapOf("width" to "100%", "height" to "100%")
    }
    /**
     * Answers false for any name, so no child tag passes this check.
     */
    override fun checkChildrenTag(name: String): Boolean {
        return false
    }
    /**
     * The component is looked up inside the queued block, not when the call is made. If there is
     * none, or it is not a WebViewComponent, the call is silently dropped. The relays below follow
     * the same pattern.
     */
    override fun back() {
        UniSDKEngine.queueManager.runOnUIQueue(fun() {
            (getComponent() as? WebViewComponent)?.back()
        }
        )
    }
    override fun loadData(options: UniWebViewElementLoadDataOptions) {
        UniSDKEngine.queueManager.runOnUIQueue(fun() {
            (getComponent() as? WebViewComponent)?.loadData(options)
        }
        )
    }
    override fun forward() {
        UniSDKEngine.queueManager.runOnUIQueue(fun() {
            (getComponent() as? WebViewComponent)?.forward()
        }
        )
    }
    override fun reload() {
        UniSDKEngine.queueManager.runOnUIQueue(fun() {
            (getComponent() as? WebViewComponent)?.reload()
        }
        )
    }
    override fun stop() {
        UniSDKEngine.queueManager.runOnUIQueue(fun() {
            (getComponent() as? WebViewComponent)?.stop()
        }
        )
    }
    override fun evalJS(js: String) {
        UniSDKEngine.queueManager.runOnUIQueue(fun() {
            (getComponent() as? WebViewComponent)?.evalJS(js)
        }
        )
    }
    /**
     * A null Android view yields 0.0f rather than throwing.
     */
    override val contentHeight: Number
        get() {
            return ((getAndroidView() as UniInternalWebView?)?.mContentHeight ?: 0.0f)
        }
}
