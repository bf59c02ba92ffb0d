// Stand-in for the UTS JSON object (io.dcloud.uts.UTSJSONObject): a string-keyed map whose keys also include the
// declared properties of anonymous subclasses (`object : UTSJSONObject() { var x = 1 }`). Reads are tracked and
// writes trigger readers when used in reactive state.
package io.dcloud.uts

import io.dcloud.uniapp.vue.track
import io.dcloud.uniapp.vue.trigger
import java.lang.reflect.Field
import java.lang.reflect.Modifier

open class UTSJSONObject() {
    private val data = LinkedHashMap<String, Any?>()

    constructor(map: kotlin.collections.Map<String, Any?>) : this() { data.putAll(map) }

    /** Fields declared by subclasses (the anonymous object literals), by name. */
    private fun fields(): kotlin.collections.Map<String, Field> {
        val r = LinkedHashMap<String, Field>()
        var c: Class<*> = javaClass
        while (c != UTSJSONObject::class.java) {
            for (f in c.declaredFields) {
                if (Modifier.isStatic(f.modifiers) || f.isSynthetic || f.name.contains('$')) continue
                f.isAccessible = true
                r.putIfAbsent(f.name, f)
            }
            c = c.superclass
        }
        return r
    }

    open operator fun get(key: String): Any? {
        track(this)
        val f = fields()[key]
        return if (f != null) f.get(this) else data[key]
    }

    open operator fun set(key: String, value: Any?) {
        val f = fields()[key]
        if (f != null && (value == null || f.type.isInstance(value) || f.type.isPrimitive)) f.set(this, value) else data[key] = value
        trigger(this)
    }

    /** A key, or a dotted path into nested objects. */
    private fun path(key: String): Any? {
        if (key in data || key in fields()) return get(key)
        var cur: Any? = this
        for (part in key.split('.')) {
            cur = when (cur) {
                is UTSJSONObject -> cur[part]
                is kotlin.collections.Map<*, *> -> cur[part]
                is List<*> -> part.toIntOrNull()?.let { cur.getOrNull(it) }
                else -> return null
            }
        }
        return cur
    }

    fun getString(key: String): String? = path(key) as? String
    fun getString(key: String, defaultValue: String): String = getString(key) ?: defaultValue
    fun getBoolean(key: String): Boolean? = path(key) as? Boolean
    fun getBoolean(key: String, defaultValue: Boolean): Boolean = getBoolean(key) ?: defaultValue
    fun getNumber(key: String): Number? = path(key) as? Number
    fun getJSON(key: String): UTSJSONObject? = when (val v = path(key)) {
        is UTSJSONObject -> v
        is kotlin.collections.Map<*, *> -> UTSJSONObject(v.entries.associate { it.key.toString() to it.value })
        else -> null
    }

    /** Every key with its value: declared properties first, then the map entries. */
    fun toMap(): kotlin.collections.Map<String, Any?> {
        track(this)
        val r = LinkedHashMap<String, Any?>()
        for ((k, f) in fields()) r[k] = f.get(this)
        r.putAll(data)
        return r
    }

    override fun toString(): String = JSON.stringify(this)
}

fun _uO(vararg pairs: Pair<String, Any?>): UTSJSONObject = UTSJSONObject(linkedMapOf(*pairs))
