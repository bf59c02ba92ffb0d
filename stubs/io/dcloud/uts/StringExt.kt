// Stand-in for the UTS String methods without regular expressions (io.dcloud.uts): JS semantics on kotlin.String.
package io.dcloud.uts

/** A slice bound read as JS reads it: a negative one counts from the end, and the result lies within the string. */
private fun String.sliceIndex(i: Number): Int { val n = i.toInt(); return if (n < 0) maxOf(length + n, 0) else minOf(n, length) }

fun String.slice(start: Number = 0, end: Number = length): String {
    val s = sliceIndex(start); val e = sliceIndex(end)
    return if (s < e) subSequence(s, e).toString() else ""
}
fun String.substring(start: Number, end: Number = length): String {
    val s = start.toInt().coerceIn(0, length); val e = end.toInt().coerceIn(0, length)
    return (if (s <= e) subSequence(s, e) else subSequence(e, s)).toString()
}
fun String.includes(search: String, position: Number = 0): Boolean = indexOf(search, position.toInt()) >= 0
fun String.split(separator: String): UTSArray<String> =
    if (separator.isEmpty()) UTSArray(map { it.toString() }) else UTSArray(split(separator, ignoreCase = false, limit = 0))
fun String.padStart(targetLength: Number, padString: String = " "): String {
    val n = targetLength.toInt() - length
    if (n <= 0 || padString.isEmpty()) return this
    return padString.repeat(n / padString.length + 1).subSequence(0, n).toString() + this
}
/** JS encodeURIComponent: UTF-8 escapes for all but letters, digits and - _ . ! ~ * ' ( ). */
fun encodeURIComponent(str: String): String? = android.net.Uri.encode(str)
fun decodeURIComponent(str: String): String? = android.net.Uri.decode(str)
fun String.repeat(count: Number): String = buildString { repeat(count.toInt()) { append(this@repeat) } }
