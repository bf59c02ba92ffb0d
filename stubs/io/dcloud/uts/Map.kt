// Stand-in for the UTS Map (io.dcloud.uts.Map): an insertion-ordered LinkedHashMap with the JS Map methods.
package io.dcloud.uts

open class Map<K, V>() : LinkedHashMap<K, V>() {
    /** `new Map([[k, v], ...])` */
    @Suppress("UNCHECKED_CAST")
    constructor(entries: UTSArray<UTSArray<Any?>>) : this() { for (e in entries) put(e[0] as K, e[1] as V) }
    constructor(map: kotlin.collections.Map<K, V>) : this() { putAll(map) }

    operator fun set(key: K, value: V): Map<K, V> { put(key, value); return this }
    fun has(key: K): Boolean = containsKey(key)
    fun delete(key: K): Boolean = containsKey(key).also { remove(key) }
    /** JS order of arguments: value first, then key. */
    fun forEach(callback: (V, K) -> Unit) { for ((k, v) in entries.toList()) callback(v, k) }
}

fun <K, V> _uM(vararg pairs: Pair<K, V>): Map<K, V> = Map<K, V>().apply { for ((k, v) in pairs) put(k, v) }
fun <K, V> utsMapOf(vararg pairs: Pair<K, V>): Map<K, V> = _uM(*pairs)
