// Stand-in for the framework's component data: what a native component is built from (its element).
package io.dcloud.uniapp.ui.component

import io.dcloud.uniapp.runtime.UniElementImpl

interface IComponentData {
    val drawableContext: Any? get() = null
}

/** Host views that keep the data of the component that created them. */
interface IComponentView {
    var componentData: IComponentData?
}

open class ComponentData(val element: UniElementImpl) : IComponentData
