// Stand-in for the UTS JSON object (io.dcloud.uts.JSON), handing on to Gson. Numbers come back as Int when whole,
// untyped objects as UTSJSONObject and arrays as UTSArray; reactive proxies are written as their raw data.
package io.dcloud.uts

import com.google.gson.ExclusionStrategy
import com.google.gson.FieldAttributes
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonNull
import com.google.gson.JsonParser
import com.google.gson.JsonPrimitive
import com.google.gson.JsonSerializer
import com.google.gson.TypeAdapter
import com.google.gson.TypeAdapterFactory
import com.google.gson.reflect.TypeToken
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonWriter
import io.dcloud.uniapp.vue.IUTSReactive
import java.lang.reflect.Type

object JSON {
    /** JSON tree -> UTS values. */
    fun toUTS(e: JsonElement?): Any? = when {
        e == null || e.isJsonNull -> null
        e.isJsonObject -> UTSJSONObject().also { o -> for ((k, v) in e.asJsonObject.entrySet()) o[k] = toUTS(v) }
        e.isJsonArray -> UTSArray<Any?>().also { a -> for (v in e.asJsonArray) a.add(toUTS(v)) }
        e.asJsonPrimitive.isBoolean -> e.asBoolean
        e.asJsonPrimitive.isNumber -> numOf(e.asDouble)
        else -> e.asString
    }

    private val number = object : TypeAdapter<Number>() {
        override fun write(out: JsonWriter, value: Number?) {
            if (value == null) out.nullValue() else out.jsonValue(numberToString(value))
        }
        override fun read(r: JsonReader): Number? = toUTS(JsonParser.parseReader(r)) as? Number
    }

    /** Reactive proxies are written as the object they wrap. */
    private val reactive = object : TypeAdapterFactory {
        override fun <T> create(gson: Gson, type: TypeToken<T>): TypeAdapter<T>? {
            if (!IUTSReactive::class.java.isAssignableFrom(type.rawType)) return null
            val self = this
            return object : TypeAdapter<T>() {
                override fun write(out: JsonWriter, value: T?) {
                    val raw = (value as IUTSReactive<*>?)?.__v_raw
                    if (raw == null) out.nullValue()
                    else @Suppress("UNCHECKED_CAST") (gson.getDelegateAdapter(self, TypeToken.get(raw.javaClass)) as TypeAdapter<Any>).write(out, raw)
                }
                override fun read(r: JsonReader): T? = gson.getDelegateAdapter(self, type).read(r)
            }
        }
    }

    val gson: Gson = GsonBuilder()
        .serializeNulls()
        .disableHtmlEscaping()
        .registerTypeAdapterFactory(reactive)
        .registerTypeAdapter(Number::class.java, number)
        .registerTypeHierarchyAdapter(UTSJSONObject::class.java, JsonSerializer<UTSJSONObject> { src, _, ctx ->
            com.google.gson.JsonObject().also { o -> for ((k, v) in src.toMap()) o.add(k, if (v == null) JsonNull.INSTANCE else ctx.serialize(v)) }
        })
        .registerTypeAdapter(UTSJSONObject::class.java, JsonDeserializer { json, _, _ -> toUTS(json) as? UTSJSONObject })
        .setExclusionStrategies(object : ExclusionStrategy {
            override fun shouldSkipField(f: FieldAttributes) = Function::class.java.isAssignableFrom(f.declaredClass) || f.name.contains('$')
            override fun shouldSkipClass(clazz: Class<*>) = false
        })
        .create()

    fun stringify(value: Any?): String = when (value) {
        null -> "null"
        is String -> JsonPrimitive(value).toString()
        is Number -> numberToString(value)
        else -> gson.toJson(value)
    }

    fun parseObject(text: String): UTSJSONObject? = parse<UTSJSONObject>(text)

    /** Typed parse; untyped (Any) gives UTSJSONObject for objects and UTSArray for arrays. */
    @Suppress("UNCHECKED_CAST")
    fun <T> parse(text: String, type: Type): T? = try {
        if (type == Any::class.java) toUTS(JsonParser.parseString(text)) as T? else gson.fromJson<T>(text, type)
    } catch (e: Exception) { console.error(e.message); null }

    inline fun <reified T> parse(text: String): T? = parse(text, object : TypeToken<T>() {}.type)
}
