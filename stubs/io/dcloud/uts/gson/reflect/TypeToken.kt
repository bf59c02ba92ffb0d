// Stand-in for the UTS runtime's bundled TypeToken (io.dcloud.uts.gson.reflect): captures the type argument of a subclass.
package io.dcloud.uts.gson.reflect

import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

open class TypeToken<T> protected constructor() {
    val type: Type = (javaClass.genericSuperclass as ParameterizedType).actualTypeArguments[0]
    val rawType: Class<in T> get() = @Suppress("UNCHECKED_CAST") (com.google.gson.reflect.TypeToken.get(type).rawType as Class<in T>)
}
