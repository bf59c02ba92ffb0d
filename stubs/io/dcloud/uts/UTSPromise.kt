// Stand-in for the UTS Promise (io.dcloud.uts.UTSPromise), wrapUTSPromise and await. A promise settles once;
// a promise given as a result is adopted. Callbacks run on the thread that settles it (or at once if settled).
package io.dcloud.uts

import kotlin.coroutines.Continuation
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.startCoroutine
import kotlin.coroutines.suspendCoroutine

/** A rejection whose reason is not a Throwable, seen by `await`. */
class UTSPromiseRejection(val reason: Any?) : UTSError(reason?.toString())

class UTSPromise<T>(executor: (resolve: (T) -> Unit, reject: (Any?) -> Unit) -> Unit) {
    private var state = 0 // 0 pending, 1 fulfilled, 2 rejected
    private var result: Any? = null
    private val waiting = ArrayList<() -> Unit>()

    init {
        try { executor({ settle(1, it) }, { settle(2, it) }) } catch (e: Throwable) { settle(2, e) }
    }

    private fun settle(s: Int, v: Any?) {
        if (s == 1 && v is UTSPromise<*>) {
            v.then({ settle(1, it) }, { settle(2, it) })
            return
        }
        val run: List<() -> Unit>
        synchronized(this) {
            if (state != 0) return
            state = s; result = v
            run = waiting.toList(); waiting.clear()
        }
        run.forEach { it() }
    }

    private fun whenSettled(cb: () -> Unit) {
        synchronized(this) { if (state == 0) { waiting.add(cb); return } }
        cb()
    }

    @Suppress("UNCHECKED_CAST")
    fun <R> then(onfulfilled: ((T) -> R)? = null, onrejected: ((Any?) -> R)? = null): UTSPromise<R> = UTSPromise { resolve, reject ->
        whenSettled {
            try {
                if (state == 1) { if (onfulfilled == null) resolve(result as R) else resolve(onfulfilled(result as T)) }
                else { if (onrejected == null) reject(result) else resolve(onrejected(result)) }
            } catch (e: Throwable) { reject(e) }
        }
    }

    fun <R> catch(onrejected: (Any?) -> R): UTSPromise<R> = then(null, onrejected)

    fun finally(onfinally: () -> Unit): UTSPromise<T> = UTSPromise { resolve, reject ->
        whenSettled {
            try { onfinally() } catch (e: Throwable) { reject(e); return@whenSettled }
            @Suppress("UNCHECKED_CAST") if (state == 1) resolve(result as T) else reject(result)
        }
    }

    companion object {
        fun <T> resolve(value: T): UTSPromise<T> = UTSPromise { res, _ -> res(value) }
        fun <T> reject(reason: Any? = null): UTSPromise<T> = UTSPromise { _, rej -> rej(reason) }
    }
}

/**
 * Runs a suspending block as a promise; a promise the block gives back is adopted at run time. (A block whose every
 * branch gives back a UTSPromise<X> types the result as UTSPromise<UTSPromise<X>>; the caller casts it.)
 */
fun <T> wrapUTSPromise(block: suspend () -> T): UTSPromise<T> = UTSPromise { resolve, reject ->
    block.startCoroutine(Continuation(EmptyCoroutineContext) { r -> r.fold({ resolve(it) }, { reject(it) }) })
}

/** Waits for a promise; a rejection is thrown. */
suspend fun <T> await(promise: UTSPromise<T>): T = suspendCoroutine { c ->
    promise.then({ c.resume(it) }, { c.resumeWithException(it as? Throwable ?: UTSPromiseRejection(it)) })
}

@JvmName("awaitExt")
suspend fun <T> UTSPromise<T>.await(): T = await(this)
