// Stand-in for the framework's generic callback: a type code and a value (a scroller calls it with
// (1, animated) once it is laid out).
package io.dcloud.uniapp.interfaces

fun interface ICallBack {
    fun onCallBack(type: Int, data: Any?): Any?
}
