// Stand-in for the framework's page proxy that native components hold: the page's id and context,
// and page-level events (listeners by name).
package io.dcloud.uniapp.appframe

import android.content.Context
import io.dcloud.uniapp.runtime.UniEvent

open class PageProxy(val context: Context, val pageId: String) {
    val pageEventListeners = mutableMapOf<String, MutableList<(UniEvent) -> Unit>>()

    open fun dispatchPageEvent(name: String, event: UniEvent) {
        pageEventListeners[name]?.toList()?.forEach { it(event) }
    }
}
