/*
 * Declares a single invoke that takes any number of arguments of any type and returns Any.
 */
package uts.sdk.modules.kuxMarked

interface GenericRendererFunction {
  fun invoke(vararg args: Any): Any
}
