// Stand-in for the UTS number operators and Math/Date (io.dcloud.uts): JS number semantics on kotlin.Number;
// whole results stay Int (or Long beyond the Int range) so that comparisons with Int literals hold.
package io.dcloud.uts

private fun Number.whole() = this is Int || this is Long || this is Short || this is Byte

/** A JS number as the most exact boxed Kotlin type: Int if whole and small, Long if whole and larger, else Double. */
fun numOf(d: Double): Number = when {
    d.isNaN() || d.isInfinite() || d != java.lang.Math.rint(d) -> d
    d >= Int.MIN_VALUE && d <= Int.MAX_VALUE -> d.toInt()
    kotlin.math.abs(d) < 9.007199254740992E15 -> d.toLong()
    else -> d
}

fun numOf(l: Long): Number = if (l >= Int.MIN_VALUE && l <= Int.MAX_VALUE) l.toInt() else l

private inline fun op(a: Number, b: Number, l: (Long, Long) -> Long, d: (Double, Double) -> Double): Number =
    if (a.whole() && b.whole()) numOf(l(a.toLong(), b.toLong())) else numOf(d(a.toDouble(), b.toDouble()))

operator fun Number.plus(other: Number): Number = op(this, other, Long::plus, Double::plus)
operator fun Number.plus(other: String): String = numberToString(this) + other
operator fun Number.minus(other: Number): Number = op(this, other, Long::minus, Double::minus)
operator fun Number.times(other: Number): Number = op(this, other, Long::times, Double::times)
operator fun Number.div(other: Number): Number = numOf(this.toDouble() / other.toDouble())
operator fun Number.rem(other: Number): Number =
    if (this.whole() && other.whole() && other.toLong() != 0L) numOf(this.toLong() % other.toLong()) else numOf(this.toDouble() % other.toDouble())
operator fun Number.unaryMinus(): Number = numOf(-this.toDouble())
operator fun Number.inc(): Number = this + 1
operator fun Number.dec(): Number = this - 1
operator fun Number.compareTo(other: Number): Int =
    if (this.whole() && other.whole()) this.toLong().compareTo(other.toLong()) else this.toDouble().compareTo(other.toDouble())

fun numberEquals(a: Number?, b: Number?): Boolean =
    if (a == null || b == null) a == null && b == null else a.toDouble() == b.toDouble()

/** JS text of a number: whole values without ".0". */
fun numberToString(n: Number, radix: Int = 10): String {
    val d = n.toDouble()
    if (n.whole() || (d == java.lang.Math.rint(d) && !d.isInfinite() && kotlin.math.abs(d) < 9.007199254740992E15)) {
        return java.lang.Long.toString(n.toLong(), radix)
    }
    if (d.isNaN()) return "NaN"
    if (d.isInfinite()) return if (d > 0) "Infinity" else "-Infinity"
    if (radix == 10) return d.toString()
    // whole part, then up to 20 digits of the fraction in the radix
    val sb = StringBuilder(java.lang.Long.toString(d.toLong(), radix)).append('.')
    var f = kotlin.math.abs(d - d.toLong())
    var i = 0
    while (f > 0 && i++ < 20) {
        f *= radix
        sb.append(Character.forDigit(f.toInt(), radix))
        f -= f.toInt()
    }
    return sb.toString()
}

/** `value.toString(radix)`, on any value as the compiled code calls it. */
fun Any?.toString(radix: Number): String = if (this is Number) numberToString(this, radix.toInt()) else this.toString()

object Math {
    fun min(vararg values: Number): Number = numOf(values.minOfOrNull { it.toDouble() } ?: Double.POSITIVE_INFINITY)
    fun max(vararg values: Number): Number = numOf(values.maxOfOrNull { it.toDouble() } ?: Double.NEGATIVE_INFINITY)
    fun floor(x: Number): Number = numOf(kotlin.math.floor(x.toDouble()))
    fun ceil(x: Number): Number = numOf(kotlin.math.ceil(x.toDouble()))
    fun round(x: Number): Number = numOf(kotlin.math.floor(x.toDouble() + 0.5))
    fun abs(x: Number): Number = numOf(kotlin.math.abs(x.toDouble()))
    fun random(): Number = java.lang.Math.random()
}

/** Stand-in for the JS Date: milliseconds since the epoch. */
class Date(private val time: Number = System.currentTimeMillis()) {
    fun getTime(): Number = time
    companion object {
        fun now(): Number = System.currentTimeMillis()
    }
}
