// Stand-in for the UTS language's base object type and its JSON annotation (io.dcloud.uts).
package io.dcloud.uts

/** Base of the typed object literals (records) the compiled code declares. */
open class UTSObject()

/** Marks a field that JSON parsing must fill; kept as a marker only. */
@Target(AnnotationTarget.PROPERTY, AnnotationTarget.FIELD, AnnotationTarget.VALUE_PARAMETER)
annotation class JsonNotNull

/** Stand-in for the UTS binary buffer: the bytes of a response chunk. */
class ArrayBuffer(val bytes: ByteArray = ByteArray(0))

/** Stand-in for the UTS Error class; its message is writable as in JS. */
open class UTSError(override var message: String? = null) : Exception() {
    var name: String = "Error"
    override fun toString(): String = "$name: $message"
}
