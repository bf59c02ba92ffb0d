// Stand-in for the UTS Array type (io.dcloud.uts.UTSArray): a java.util.ArrayList with the JS array methods.
// Reads inside a reactive effect are tracked on the array as a whole; every change triggers its readers.
package io.dcloud.uts

import io.dcloud.uniapp.vue.track
import io.dcloud.uniapp.vue.trigger

open class UTSArray<E>() : ArrayList<E>() {
    constructor(items: Collection<E>) : this() { super.addAll(items) }

    private fun norm(i: Number, len: Int): Int { val n = i.toInt(); return if (n < 0) maxOf(len + n, 0) else minOf(n, len) }

    // reads (tracked) and writes (triggering) of the list itself
    override val size: Int get() { track(this); return super.size }
    override fun iterator(): MutableIterator<E> { track(this); return super.iterator() }
    /** An index out of range gives null, like JS's undefined. */
    @Suppress("UNCHECKED_CAST")
    override fun get(index: Int): E { track(this); return if (index >= 0 && index < super.size) super.get(index) else null as E }
    /**
     * A read past the end gives null here, as get(Int) does, while the UTS Array on Android throws
     * an index-out-of-range error.
     */
    operator fun get(index: Number): E = get(index.toInt())
    override fun set(index: Int, element: E): E {
        while (super.size <= index) super.add(@Suppress("UNCHECKED_CAST") (null as E))
        val old = super.set(index, element); trigger(this); return old
    }
    operator fun set(index: Number, element: E) { set(index.toInt(), element) }
    override fun add(element: E): Boolean { super.add(element); trigger(this); return true }
    override fun add(index: Int, element: E) { super.add(index, element); trigger(this) }
    override fun addAll(elements: Collection<E>): Boolean = super.addAll(elements).also { trigger(this) }
    override fun addAll(index: Int, elements: Collection<E>): Boolean = super.addAll(index, elements).also { trigger(this) }
    override fun removeAt(index: Int): E = super.removeAt(index).also { trigger(this) }
    override fun remove(element: E): Boolean = super.remove(element).also { trigger(this) }
    override fun clear() { super.clear(); trigger(this) }
    override fun removeRange(fromIndex: Int, toIndex: Int) { super.removeRange(fromIndex, toIndex); trigger(this) }

    /** JS length; setting it smaller truncates, larger pads with nulls. */
    var length: Int
        get() = size
        set(value) {
            if (value < super.size) removeRange(value, super.size)
            else while (super.size < value) add(@Suppress("UNCHECKED_CAST") (null as E))
        }

    fun push(vararg items: E): Number { addAll(items.asList()); return size }
    fun pop(): E? = if (super.size == 0) null else removeAt(super.size - 1)
    fun slice(start: Number = 0, end: Number = size): UTSArray<E> {
        val len = size; val s = norm(start, len); val e = norm(end, len)
        return UTSArray(if (s < e) subList(s, e) else emptyList())
    }
    fun splice(start: Number, deleteCount: Number = size, vararg items: E): UTSArray<E> {
        val s = norm(start, size); val n = maxOf(0, minOf(deleteCount.toInt(), size - s))
        val removed = UTSArray(subList(s, s + n))
        super.removeRange(s, s + n); super.addAll(s, items.asList()); trigger(this)
        return removed
    }
    fun join(separator: String = ","): String =
        joinToString(separator) { if (it == null) "" else if (it is Number) numberToString(it) else it.toString() }
    fun includes(element: E): Boolean = contains(element)
    fun find(predicate: (E) -> Boolean): E? = firstOrNull(predicate)
    fun findIndex(predicate: (E) -> Boolean): Number = indexOfFirst(predicate)
    fun filter(predicate: (E) -> Boolean): UTSArray<E> = UTSArray(toList().filter(predicate))
    fun filter(predicate: (E, Number) -> Boolean): UTSArray<E> = UTSArray(toList().filterIndexed { i, e -> predicate(e, i) })
    fun <R> map(transform: (E) -> R): UTSArray<R> = UTSArray(toList().map(transform))
    fun <R> map(transform: (E, Number) -> R): UTSArray<R> = UTSArray(toList().mapIndexed { i, e -> transform(e, i) })
    fun forEach(action: (E) -> Unit) { for (e in toList()) action(e) }
    fun forEach(action: (E, Number) -> Unit) { toList().forEachIndexed { i, e -> action(e, i) } }
    fun <R> reduce(callback: (R, E) -> R, initialValue: R): R { var acc = initialValue; for (e in toList()) acc = callback(acc, e); return acc }
    /** Sorts in place and gives back the array; without a comparator, by the text of the items as JS does. */
    fun sort(comparator: ((E, E) -> Number)? = null): UTSArray<E> {
        val sorted = if (comparator == null) toList().sortedBy { it.toString() } else toList().sortedWith { a, b -> comparator(a, b).toDouble().compareTo(0.0) }
        super.clear(); super.addAll(sorted); trigger(this)
        return this
    }
    fun toKotlinList(): List<E> = toList()

    companion object {
        @JvmStatic fun isArray(value: Any?): Boolean = value is UTSArray<*>
    }
}

fun <T> _uA(vararg items: T): UTSArray<T> = UTSArray(items.asList())
fun <T> utsArrayOf(vararg items: T): UTSArray<T> = UTSArray(items.asList())
