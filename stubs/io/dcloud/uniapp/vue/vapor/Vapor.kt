// Stand-in for the component runtime's vapor mode: setup bindings inserted into a page element.
package io.dcloud.uniapp.vue.vapor

import io.dcloud.uniapp.runtime.UniElement
import io.dcloud.uniapp.runtime.UniElementImpl

/** Appends the element (or elements) the setup returned. */
fun insert(bindings: Any, parent: UniElement) {
    val nodes = if (bindings is List<*>) bindings else listOf(bindings)
    nodes.filterIsInstance<UniElementImpl>().forEach { (parent as UniElementImpl).appendChild(it) }
}
