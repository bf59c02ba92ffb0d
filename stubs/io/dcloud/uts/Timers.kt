// Stand-in for the UTS timers (io.dcloud.uts): setTimeout/setInterval on the main looper.
package io.dcloud.uts

import android.os.Handler
import android.os.Looper
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger

private val timerHandler by lazy { Handler(Looper.getMainLooper()) }
private val timerIds = AtomicInteger(0)
private val timers = ConcurrentHashMap<Int, Runnable>()

fun setTimeout(callback: () -> Unit, delay: Number = 0): Number {
    val id = timerIds.incrementAndGet()
    val r = Runnable { timers.remove(id); callback() }
    timers[id] = r
    timerHandler.postDelayed(r, delay.toLong())
    return id
}

fun setInterval(callback: () -> Unit, delay: Number = 0): Number {
    val id = timerIds.incrementAndGet()
    val r = object : Runnable {
        override fun run() { if (timers.containsKey(id)) { timerHandler.postDelayed(this, delay.toLong()); callback() } }
    }
    timers[id] = r
    timerHandler.postDelayed(r, delay.toLong())
    return id
}

fun clearTimeout(id: Number?) { if (id != null) timers.remove(id.toInt())?.let { timerHandler.removeCallbacks(it) } }
fun clearInterval(id: Number?) = clearTimeout(id)
