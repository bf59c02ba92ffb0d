// Stand-in for the framework's node description: what an element is created from.
package io.dcloud.uniapp.interfaces

interface INodeData {
    val id: String
    val tag: String
    val style: Map<String, Any?>?
}
