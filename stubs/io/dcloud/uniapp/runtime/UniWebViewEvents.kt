// Stand-in for the framework's web-view events and their details (the first commit holds the
// load, loading, error and download details), and the options of the element's loadData.
package io.dcloud.uniapp.runtime

import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSJSONObject
import io.dcloud.uts.UTSObject

open class UniWebViewLoadingEvent(type: String, val detail: UniWebViewLoadingEventDetail) : UniEvent(type)

open class UniWebViewLoadEvent(type: String, val detail: UniWebViewLoadEventDetail) : UniEvent(type)

open class UniWebViewErrorEvent(type: String, val detail: UniWebViewErrorEventDetail) : UniEvent(type)

open class UniWebViewDownloadEvent(type: String, val detail: UniWebViewDownloadEventDetail) : UniEvent(type)

open class UniWebViewMessageEventDetail(var data: UTSArray<UTSJSONObject>) : UTSObject()

open class UniWebViewMessageEvent(type: String, val detail: UniWebViewMessageEventDetail) : UniEvent(type)

open class UniWebViewContentHeightChangeEventDetail(var height: Number) : UTSObject()

open class UniWebViewContentHeightChangeEvent(type: String, val detail: UniWebViewContentHeightChangeEventDetail) : UniEvent(type)

/** A message of the web-view service (console, navigation) for the page, not the element. */
open class UniWebViewServiceMessageEvent(type: String, val data: UTSJSONObject) : UniEvent(type)

/** What WebView.loadDataWithBaseURL takes. */
open class UniWebViewElementLoadDataOptions(
    var data: String,
    var baseURL: String? = null,
    var mimeType: String? = null,
    var encoding: String? = null,
    var historyURL: String? = null
) : UTSObject()
