// Stand-in for the framework's shared runtime helpers (io.dcloud.uniapp.vue.shared): class and style
// normalisation, display strings, name and type checks, hook names and function calls by arity.
package io.dcloud.uniapp.vue.shared

import io.dcloud.uniapp.vue.GenericComponentInstance
import io.dcloud.uts.Map
import io.dcloud.uts.UTSArray

const val ON_SHOW = "onShow"
const val ON_HIDE = "onHide"
const val ON_LAUNCH = "onLaunch"
const val ON_ERROR = "onError"
const val ON_EXIT = "onExit"
const val ON_LOAD = "onLoad"
const val ON_READY = "onReady"
const val ON_UNLOAD = "onUnload"
const val ON_RESIZE = "onResize"
const val ON_BACK_PRESS = "onBackPress"
const val ON_PAGE_SCROLL = "onPageScroll"
const val ON_REACH_BOTTOM = "onReachBottom"
const val ON_PULL_DOWN_REFRESH = "onPullDownRefresh"
const val ON_LAST_PAGE_BACK_PRESS = "onLastPageBackPress"
const val ON_RESTART = "onRestart"

/** Classes as one space-separated string: from a string, a list (nested) or a map of class -> on. */
fun _nC(value: Any?): String = when (value) {
    is String -> value.trim()
    is List<*> -> value.map { _nC(it) }.filter { it.isNotEmpty() }.joinToString(" ")
    is kotlin.collections.Map<*, *> -> value.filter { isTrue(it.value) }.keys.joinToString(" ")
    else -> ""
}

/** Style as a map: from a map, a `name:value;...` string or a list of those. */
fun _nS(value: Any?): Map<String, Any?> {
    val out = Map<String, Any?>()
    when (value) {
        is kotlin.collections.Map<*, *> -> value.forEach { (k, v) -> out.put(k.toString(), v) }
        is String -> value.split(';').forEach { d ->
            val i = d.indexOf(':')
            if (i > 0) out.put(camelize(d.substring(0, i).trim()), d.substring(i + 1).trim())
        }
        is List<*> -> value.forEach { out.putAll(_nS(it)) }
    }
    return out
}

/** Text as a template shows it: null as "", whole numbers without a fraction. */
fun _tD(value: Any?): String = when (value) {
    null -> ""
    is Double, is Float -> (value as Number).toDouble().let { if (it % 1.0 == 0.0 && !it.isInfinite()) it.toLong().toString() else it.toString() }
    else -> value.toString()
}

fun camelize(str: String): String = Regex("-(\\w)").replace(str) { it.groupValues[1].uppercase() }

fun isTrue(value: Any?): Boolean = value == true
fun isString(value: Any?): Boolean = value is String
fun isArray(value: Any?): Boolean = value is List<*>
fun isMap(value: Any?): Boolean = value is kotlin.collections.Map<*, *>

/** Calls fn with as many of args as it takes (up to three). */
@Suppress("UNCHECKED_CAST")
fun callFunction(fn: Any, args: List<Any?>): Any? = when (fn) {
    is Function0<*> -> fn()
    is Function1<*, *> -> (fn as (Any?) -> Any?)(args.getOrNull(0))
    is Function2<*, *, *> -> (fn as (Any?, Any?) -> Any?)(args.getOrNull(0), args.getOrNull(1))
    is Function3<*, *, *, *> -> (fn as (Any?, Any?, Any?) -> Any?)(args.getOrNull(0), args.getOrNull(1), args.getOrNull(2))
    else -> null
}

fun invokeArrayFns(fns: UTSArray<Any>) {
    fns.toList().forEach { callFunction(it, emptyList()) }
}

/** Runs the hooks of that name registered on the instance. */
fun invokeHook(instance: GenericComponentInstance?, name: String, arg: Any? = null): Any? {
    var result: Any? = null
    instance?.lifecycles?.get(name)?.toList()?.forEach { result = callFunction(it, listOf(arg)) }
    return result
}
