// Stand-in for the shared runtime's page document data: what the page component being created
// reads (its native page, route, path, query, dialog options and dialog page object).
package io.dcloud.uniapp.vue.shared

import io.dcloud.uniapp.framework.OnLoadOptions
import io.dcloud.uniapp.framework.PageDocumentData
import io.dcloud.uniapp.framework.UniPageRoute
import io.dcloud.uniapp.framework.setPendingPageData
import io.dcloud.uniapp.runtime.UniDialogPage
import io.dcloud.uniapp.runtime.UniNativePage

fun initDocumentExtraData(doc: Any?, nativePage: UniNativePage, route: UniPageRoute, path: String, query: OnLoadOptions,
                          showOptions: kotlin.collections.Map<String, Any?>, dialogOptions: kotlin.collections.Map<String, Any?>?, uniPage: UniDialogPage?) {
    @Suppress("UNCHECKED_CAST")
    setPendingPageData(PageDocumentData(nativePage, route, path.trimStart('/'), query, dialogOptions as io.dcloud.uts.Map<String, Any?>?, uniPage))
}
