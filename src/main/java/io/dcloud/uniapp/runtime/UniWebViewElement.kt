/*
 * Declares the web view element's API: navigation, loading data, running script and reading
 * content height.
 */
package io.dcloud.uniapp.runtime

interface UniWebViewElement : UniElement {
    val contentHeight: Number
    fun back()
    fun loadData(options: UniWebViewElementLoadDataOptions)
    fun forward()
    fun reload()
    fun stop()
    fun evalJS(js: String)
}
