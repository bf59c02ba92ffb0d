// Stand-in for the component runtime's parts the framework index calls: hooks with an argument,
// component names, the runtime reset of a restart.
package io.dcloud.uniapp.vue

/** Registers a hook that takes the argument the hook is invoked with; returns it. */
fun <T> injectHookWithArg(type: String, hook: (T) -> Unit, target: GenericComponentInstance? = currentInstance): Any? =
    injectHook(type, hook, target)

fun getComponentName(component: CreateVueComponent): String? = component.options.name

/** Forgets the runtime's queued work before a restart. */
fun clearVueRuntimeCore() { currentInstance = null }
