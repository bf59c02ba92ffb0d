// Stand-in for the reactive core of the app framework's component runtime (io.dcloud.uniapp.vue): effects with
// dependency tracking, reactive objects (proxies made by __v_create, reached through _tRG/_tRS), ref, computed,
// watch, nextTick. UTSArray and UTSJSONObject are tracked as whole values (see track/trigger).
package io.dcloud.uniapp.vue

import android.os.Handler
import android.os.Looper
import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSPromise
import io.dcloud.uts.console
import java.util.IdentityHashMap

private val lock = Any()
private val currentEffect = ThreadLocal<ReactiveEffect?>()
/** target -> key -> the effects that read it; entries go away when their effects stop reading them. */
private val targetMap = IdentityHashMap<Any, HashMap<String, Dep>>()

internal class Dep(val target: Any, val key: String) { val effects = LinkedHashSet<ReactiveEffect>() }

/** Runs fn while recording what it reads; a later change to any of it calls the scheduler (or fn again). */
class ReactiveEffect(val fn: () -> Unit, val scheduler: (() -> Unit)? = null) {
    internal val deps = ArrayList<Dep>()
    var active = true
        private set

    fun run() {
        if (!active) return fn()
        cleanup()
        val prev = currentEffect.get()
        currentEffect.set(this)
        try { fn() } finally { currentEffect.set(prev) }
    }

    fun stop() { if (active) { cleanup(); active = false } }

    private fun cleanup() = synchronized(lock) {
        for (d in deps) {
            d.effects.remove(this)
            if (d.effects.isEmpty()) targetMap[d.target]?.let { m -> m.remove(d.key); if (m.isEmpty()) targetMap.remove(d.target) }
        }
        deps.clear()
    }
}

/** Records that the running effect (if any, on this thread) reads `key` of `target`. */
fun track(target: Any, key: String = "") {
    val e = currentEffect.get() ?: return
    if (!e.active) return
    synchronized(lock) {
        val dep = targetMap.getOrPut(target) { HashMap() }.getOrPut(key) { Dep(target, key) }
        if (dep.effects.add(e)) e.deps.add(dep)
    }
}

/** Tells every effect that read `key` of `target` that it changed. */
fun trigger(target: Any, key: String = "") {
    val effects = synchronized(lock) {
        if (targetMap.isEmpty()) return
        targetMap[target]?.get(key)?.effects?.toList()
    } ?: return
    val running = currentEffect.get()
    for (e in effects) if (e !== running && e.active) e.scheduler?.invoke() ?: e.run()
}

private fun hasChanged(a: Any?, b: Any?): Boolean =
    if (a is Number || a is String || a is Boolean || a is Char) a != b else a !== b

// ---- scheduler: jobs run once per flush on the main looper ----
private val mainHandler by lazy { Handler(Looper.getMainLooper()) }
private val jobs = LinkedHashSet<() -> Unit>()
private var flushPending = false
private val flushRunnable = Runnable { flushJobs() }

/** Queues a job (the same job once) for the next flush on the main looper. */
fun queueJob(job: () -> Unit) = synchronized(jobs) {
    jobs.add(job)
    // A flush posted to a looper that was reset since (as between tests) is posted again.
    if (!flushPending || !mainHandler.hasCallbacks(flushRunnable)) { flushPending = true; mainHandler.post(flushRunnable) }
}

private fun flushJobs() {
    while (true) {
        val batch = synchronized(jobs) {
            if (jobs.isEmpty()) { flushPending = false; return }
            jobs.toList().also { jobs.clear() }
        }
        for (j in batch) try { j() } catch (e: Throwable) { console.error("job failed", e) }
    }
}

/** Resolves after the queued jobs (watchers, renders) have run. */
fun nextTick(fn: (() -> Unit)? = null): UTSPromise<Unit> = UTSPromise { resolve, _ -> queueJob { fn?.invoke(); resolve(Unit) } }

// ---- reactive objects ----
/** Base of the typed records that can become reactive; the proxy classes come from __v_create. */
open class UTSReactiveObject() {
    @Transient internal var __v_proxy: Any? = null
    @Transient internal var __v_readonlyProxy: Any? = null
    open fun __v_create(__v_isReadonly: Boolean, __v_isShallow: Boolean, __v_skip: Boolean): UTSReactiveObject = this
}

/** A proxy: every field goes through __v_raw with _tRG/_tRS. */
interface IUTSReactive<T> {
    var __v_raw: T
    var __v_isReadonly: Boolean
    var __v_isShallow: Boolean
    var __v_skip: Boolean
    fun __v_clone(__v_isReadonly: Boolean, __v_isShallow: Boolean, __v_skip: Boolean): IUTSReactive<T>
    /** False on a readonly proxy (with a warning), and while the proxy's own constructor still runs. */
    fun __v_canSet(key: String): Boolean {
        if ((__v_raw as Any?) == null) return false
        if (__v_isReadonly) { console.warn("Set operation on key \"$key\" failed: target is readonly."); return false }
        return true
    }
    fun toJSON(): Any? = __v_raw
    fun toLog(): Any? = __v_raw
    fun toLogV2Simple(): Any? = __v_raw
}

/** The (cached) proxy of a reactive record; other values come back as they are. */
@Suppress("UNCHECKED_CAST")
private fun <T> proxyOf(value: T, readonly: Boolean): T {
    if (value is IUTSReactive<*>) {
        return if (readonly && !value.__v_isReadonly) value.__v_clone(true, value.__v_isShallow, value.__v_skip) as T else value
    }
    if (value !is UTSReactiveObject) return value
    synchronized(value) {
        return (if (readonly) value.__v_readonlyProxy ?: value.__v_create(true, false, false).also { value.__v_readonlyProxy = it }
                else value.__v_proxy ?: value.__v_create(false, false, false).also { value.__v_proxy = it }) as T
    }
}

fun <T> reactive(value: T): T = proxyOf(value, false)
fun <T> readonly(value: T): T = proxyOf(value, true)

/** Reactive get: tracks `key` of `raw` and gives the value, as a proxy unless shallow. */
fun <T> _tRG(raw: Any, key: String, value: T, isReadonly: Boolean, isShallow: Boolean): T {
    if (!isReadonly) track(raw, key)
    return if (isShallow) value else proxyOf(value, isReadonly)
}

/** Reactive set: triggers the readers of `key` of `raw` when the value changed. */
fun _tRS(raw: Any, key: String, oldValue: Any?, newValue: Any?) {
    if (hasChanged(oldValue, newValue)) trigger(raw, key)
}

@Suppress("UNCHECKED_CAST")
fun <T> toRaw(value: T): T { var v: Any? = value; while (v is IUTSReactive<*>) v = v.__v_raw; return v as T }
@JvmName("toRawExt")
fun <T> T.toRaw(): T = toRaw(this)

inline fun <reified T> UTSArray<T>.toTypedArray(): Array<T> = Array(size) { this[it] }

// ---- refs ----
open class Ref<T>(initial: T, private val shallow: Boolean = false) {
    private var raw: Any? = if (shallow) initial else toRaw(initial)

    @Suppress("UNCHECKED_CAST")
    open var value: T
        get() { track(this, "value"); return (if (shallow) raw else proxyOf(raw, false)) as T }
        set(v) {
            val nv: Any? = if (shallow) v else toRaw(v)
            if (hasChanged(raw, nv)) { raw = nv; trigger(this, "value") }
        }
}

/** A cached value computed from reactive state; recomputed on the next read after that state changed. */
@Suppress("UNCHECKED_CAST")
class ComputedRef<T>(private val getter: () -> T) : Ref<T>(null as T, true) {
    private var dirty = true
    private var cached: Any? = null
    private val effect = ReactiveEffect({ cached = getter() }) { if (!dirty) { dirty = true; trigger(this, "value") } }

    override var value: T
        get() {
            track(this, "value")
            if (dirty) { dirty = false; effect.run() }
            return cached as T
        }
        set(_) { console.warn("Write operation failed: computed value is readonly") }
}

fun <T> ref(value: T): Ref<T> = Ref(value)
fun <T> computed(getter: () -> T): ComputedRef<T> = ComputedRef(getter)
fun <T> unref(ref: Ref<T>): T = ref.value
fun <T> unref(value: T): T = value

class WatchOptions(val immediate: Boolean? = null, val deep: Boolean? = null)

/** Calls cb with the new value (after the change, in the next flush) whenever the source's value changes. */
fun <T> watch(source: () -> T, cb: (T) -> Any?, options: WatchOptions? = null): () -> Unit {
    var latest: Any? = null
    var old: Any? = null
    lateinit var effect: ReactiveEffect
    @Suppress("UNCHECKED_CAST")
    val job = {
        if (effect.active) {
            effect.run()
            if (options?.deep == true || hasChanged(old, latest)) { old = latest; cb(latest as T) }
        }
    }
    effect = ReactiveEffect({ latest = source() }) { queueJob(job) }
    effect.run()
    old = latest
    @Suppress("UNCHECKED_CAST") if (options?.immediate == true) cb(latest as T)
    return { effect.stop() }
}

fun <T> watch(source: Ref<T>, cb: (T) -> Any?, options: WatchOptions? = null): () -> Unit = watch({ source.value }, cb, options)
