// Stand-in for the native engine's app lifecycle hooks: listeners per hook name, and emit.
package io.dcloud.px

object AppLifecycle {
    object Hooks {
        const val onAppConfigChange = "onAppConfigChange"
        const val onTrimMemory = "onTrimMemory"
        private val listeners = mutableMapOf<String, MutableList<(Any?) -> Unit>>()

        fun on(hook: String, listener: (Any?) -> Unit) {
            listeners.getOrPut(hook) { mutableListOf() }.add(listener)
        }

        fun emit(hook: String, value: Any?) {
            listeners[hook]?.toList()?.forEach { it(value) }
        }
    }
}
