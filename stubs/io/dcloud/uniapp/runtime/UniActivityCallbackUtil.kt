// Stand-in for the framework runtime's registry of activity callbacks, kept per page route.
package io.dcloud.uniapp.runtime

object UniActivityCallbackUtil {
    private val callbacks = mutableMapOf<String, MutableList<Any>>()

    /** Registers a callback for a page route in each callback group that it implements. */
    fun register(pageRoute: String, callback: Any) {
        callbacks.getOrPut(pageRoute) { mutableListOf() }.add(callback)
    }

    fun unregister(pageRoute: String, callback: Any) {
        callbacks[pageRoute]?.remove(callback)
    }

    private inline fun <reified T> of(pageRoute: String): List<T> = callbacks[pageRoute].orEmpty().filterIsInstance<T>()

    fun getWindowCBLs(pageRoute: String) = of<UniActivityWindowCallback>(pageRoute)
    fun getActivityCBLs(pageRoute: String) = of<UniActivityCallback>(pageRoute)
    fun getComponentCBLs(pageRoute: String) = of<UniActivityComponentCallback>(pageRoute)
    fun getKeyEventCBLs(pageRoute: String) = of<UniActivityKeyEventCallback>(pageRoute)
    fun getLifeCycleCbLs(pageRoute: String) = of<UniActivityLifeCycleCallback>(pageRoute)
}
