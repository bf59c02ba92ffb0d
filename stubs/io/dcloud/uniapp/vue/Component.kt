// Stand-in for the framework's component model (io.dcloud.uniapp.vue): component definitions
// (CreateVueComponent + VueComponentOptions), instances (GenericComponentInstance /
// ComponentInternalInstance) and the public component object (VueComponent) with `$props` and
// `$data` as reactive property delegates, `$emit`, `$callMethod`, `$watch`, `$el`, `$slots`,
// lifecycle hooks and the app (VueApp, createApp). The renderer is in Renderer.kt.
package io.dcloud.uniapp.vue

import io.dcloud.uniapp.runtime.UniElement
import io.dcloud.uniapp.vue.shared.callFunction
import io.dcloud.uniapp.vue.shared.camelize
import io.dcloud.uts.UTSArray
import kotlin.reflect.KProperty

/** The options of a compiled component; `setup` null means the class's companion `setup` (if any). */
open class VueComponentOptions(
    var name: String?, var inheritAttrs: Boolean?, var setup: Any?, var isComponent: Boolean, var type: String,
    var inject: kotlin.collections.Map<String, Any?>, var props: kotlin.collections.Map<String, Any?>,
    var propsNeedCastKeys: List<String>, var emits: kotlin.collections.Map<String, Any?>,
    var components: kotlin.collections.Map<String, Any?>, var styles: kotlin.collections.Map<String, Any?>,
) {
    var vapor: Boolean? = null
}

/** A component definition: its class, options and factory of the public object. */
open class CreateVueComponent(
    val clazz: Class<*>,
    private val optionsFactory: () -> VueComponentOptions,
    val factory: (ComponentInternalInstance, Any?) -> VueComponent,
) {
    val options: VueComponentOptions by lazy { optionsFactory().also { it.setup = it.setup ?: companionSetup() } }

    private fun companionSetup(): Any? = try {
        val companion = clazz.getField("Companion").get(null)
        companion.javaClass.getMethod("getSetup").invoke(companion)
    } catch (e: ReflectiveOperationException) { null }

    fun createInstance(instance: ComponentInternalInstance, renderer: String?): VueComponent =
        factory(instance, renderer).also { instance.proxy = it }
}

/** Props and data of an instance: a map read and written through the reactive tracking. */
class VueMap(private val shallow: Boolean) {
    internal val raw = LinkedHashMap<String, Any?>()
    fun has(key: String): Boolean = raw.containsKey(key)
    operator fun get(key: String): Any? = _tRG(this, key, raw[key], false, shallow).let { if (it is Ref<*>) it.value else it }
    operator fun set(key: String, value: Any?) {
        val old = raw[key]
        if (old is Ref<*> && old !is ComputedRef<*> && value !is Ref<*>) { @Suppress("UNCHECKED_CAST") (old as Ref<Any?>).value = value; return }
        raw[key] = value
        _tRS(this, key, old, value)
    }
    @Suppress("UNCHECKED_CAST")
    operator fun <T> getValue(thisRef: Any?, property: KProperty<*>): T = get(property.name) as T
    operator fun <T> setValue(thisRef: Any?, property: KProperty<*>, value: T) = set(property.name, value)
}

class AppContext {
    val components = LinkedHashMap<String, CreateVueComponent>()
    var app: VueApp? = null
}

private var uidCounter = 0
fun nextUid(): Int = uidCounter++

open class GenericComponentInstance {
    var uid: Int = nextUid()
    lateinit var type: CreateVueComponent
    var parent: ComponentInternalInstance? = null
    var root: ComponentInternalInstance? = null
    var appContext: AppContext? = null
    var document: Any? = null
    var styles: kotlin.collections.Map<String, Any?> = emptyMap()
    val lifecycles = HashMap<String, UTSArray<Any>>()
    val renderCache = UTSArray<Any?>()
    val hookCache = io.dcloud.uts.Map<Any?, Any?>()
    var proxy: VueComponent? = null
    val options: VueComponentOptions? get() = if (::type.isInitialized) type.options else null
    val props = VueMap(true)
    val data = VueMap(false)
    var attrs: kotlin.collections.Map<String, Any?> = emptyMap()
    var slots: kotlin.collections.Map<String, Any?> = emptyMap()
    var vnode: VNode? = null
    var subTree: VNode? = null
    var isMounted = false
    var isUnmounted = false
    internal var render: (() -> Any?)? = null
    internal var effect: ReactiveEffect? = null
    internal var dirty = false
    internal val stops = mutableListOf<() -> Unit>()
    internal val job: () -> Unit = { if (dirty && !isUnmounted) runPatch { effect?.run() } }

    /** Calls the parent's `on<Event>` listener (kebab or camel event name) with the arguments. */
    fun emit(event: String, vararg args: Any?) {
        val props = vnode?.props ?: return
        val name = "on" + camelize(event).replaceFirstChar { it.uppercase() }
        (props[name] ?: props["on" + event.replaceFirstChar { it.uppercase() }])?.let { callFunction(it, args.toList()) }
    }

    /** Runs cb once the native views of the component exist (they are built synchronously here). */
    fun `$waitNativeRender`(cb: () -> Unit) = cb()
}

open class ComponentInternalInstance : GenericComponentInstance()

@get:JvmName("currentInstanceValue")
var currentInstance: ComponentInternalInstance? = null
fun getCurrentInstance(): ComponentInternalInstance? = currentInstance
fun setCurrentInstance(instance: GenericComponentInstance?) { currentInstance = instance as ComponentInternalInstance? }
fun getUnsetCurrentInstance(): () -> Unit = { currentInstance = null }

open class VueComponent(__ins: GenericComponentInstance) {
    val `$`: ComponentInternalInstance = __ins as ComponentInternalInstance
    val `$props`: VueMap get() = `$`.props
    val `$data`: VueMap get() = `$`.data
    val `$el`: UniElement? get() = `$`.subTree?.let { firstHost(it) }
    val `$slots`: kotlin.collections.Map<String, Any?> get() = `$`.slots

    fun `$emit`(event: String, vararg args: Any?) = `$`.emit(event, *args)

    fun <T> `$watch`(getter: () -> T, cb: (T) -> Unit, options: WatchOptions? = null): () -> Unit =
        watch(getter, cb, options).also { `$`.stops.add(it) }

    /** Calls the component's method, or the function its property holds, by name. */
    open fun `$callMethod`(name: String, vararg args: Any?): Any? {
        val getter = javaClass.methods.firstOrNull { it.name == "get" + name.replaceFirstChar { c -> c.uppercase() } && it.parameterCount == 0 }
        val fn = getter?.invoke(this)
        if (fn is Function<*>) return callFunction(fn, args.toList())
        val method = javaClass.methods.firstOrNull { it.name == name && it.parameterCount == args.size }
            ?: throw NoSuchMethodException("$name on ${javaClass.name}")
        return method.invoke(this, *args)
    }

    open fun data(): kotlin.collections.Map<String, Any?> = emptyMap()

    open fun `$render`(): Any? = null
}

// ---- lifecycle ----
const val LIFECYCLE_HOOKS_BEFORE_MOUNT = "bm"
const val LIFECYCLE_HOOKS_MOUNTED = "m"
const val LIFECYCLE_HOOKS_CREATED = "c"
const val LIFECYCLE_HOOKS_BEFORE_UNMOUNT = "bum"
const val LIFECYCLE_HOOKS_UNMOUNTED = "um"

/** Registers a hook of that type on the target (the instance being set up by default); returns it. */
fun injectHook(type: String, hook: Any, target: GenericComponentInstance? = currentInstance): Any? {
    target?.lifecycles?.getOrPut(type) { UTSArray() }?.add(hook)
    return hook
}

fun onMounted(hook: () -> Unit, target: GenericComponentInstance? = currentInstance) = injectHook(LIFECYCLE_HOOKS_MOUNTED, hook, target)
fun onCreated(hook: () -> Unit, target: GenericComponentInstance? = currentInstance) = injectHook(LIFECYCLE_HOOKS_CREATED, hook, target)
fun onBeforeUnmount(hook: () -> Unit, target: GenericComponentInstance? = currentInstance) = injectHook(LIFECYCLE_HOOKS_BEFORE_UNMOUNT, hook, target)

// ---- app ----
/** An app: its root component and the components registered by name. */
class VueApp(val rootComponent: CreateVueComponent?) {
    val appContext = AppContext().also { it.app = this }

    fun component(name: String, component: CreateVueComponent): VueApp {
        appContext.components[name] = component
        return this
    }
}

fun createApp(rootComponent: CreateVueComponent): VueApp = VueApp(rootComponent)
