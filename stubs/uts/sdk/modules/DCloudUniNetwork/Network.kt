// Stand-in for the framework's network module (uts.sdk.modules.DCloudUniNetwork): uni.request over
// HttpURLConnection. The body is the JSON of the data object, the headers come from a
// UTSJSONObject, body bytes are handed on as they arrive when enableChunked is set, and callbacks
// run on the main looper.
package uts.sdk.modules.DCloudUniNetwork

import android.os.Handler
import android.os.Looper
import io.dcloud.uts.ArrayBuffer
import io.dcloud.uts.JSON
import io.dcloud.uts.UTSJSONObject
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.lang.reflect.Type
import java.net.HttpURLConnection
import java.net.URL

open class RequestOptions<T>(
    var url: String,
    var data: Any? = null,
    var header: UTSJSONObject? = null,
    var method: String? = "GET",
    var dataType: String? = null,
    var enableChunked: Boolean? = null,
    var success: ((RequestSuccess<T>) -> Unit)? = null,
    var fail: ((RequestFail) -> Unit)? = null
)

/**
 * The result carries only data, unlike uni.request's success result, which also gives statusCode,
 * header and cookies.
 */
open class RequestSuccess<T>(var data: T?)

open class RequestFail(var errCode: Number, var errMsg: String)

open class RequestTaskOnChunkReceivedListenerResult(var data: ArrayBuffer)

/** Kept for the call shape: the type of the parsed data. */
open class RequestNetworkListener<T>(options: RequestOptions<T>, type: Type, clzName: String)

open class RequestTask internal constructor() {
    @Volatile internal var connection: HttpURLConnection? = null
    @Volatile internal var aborted = false
    private var listener: ((RequestTaskOnChunkReceivedListenerResult) -> Unit)? = null
    private val pending = mutableListOf<ArrayBuffer>()

    fun abort() {
        aborted = true
        connection?.disconnect()
    }

    /** Chunks that came before the listener was set are handed to it first. */
    fun onChunkReceived(listener: (RequestTaskOnChunkReceivedListenerResult) -> Unit): Number {
        val early = synchronized(this) { this.listener = listener; pending.toList().also { pending.clear() } }
        early.forEach { listener(RequestTaskOnChunkReceivedListenerResult(it)) }
        return 1
    }

    internal fun deliver(chunk: ArrayBuffer) {
        val l = synchronized(this) { listener ?: run { pending.add(chunk); null } }
        l?.invoke(RequestTaskOnChunkReceivedListenerResult(chunk))
    }
}

class NetworkManager private constructor() {
    private val main by lazy { Handler(Looper.getMainLooper()) }

    /**
     * The listener and its type are not used here; the parsed body is cast to T unchecked.
     */
    fun <T> request(options: RequestOptions<T>, listener: RequestNetworkListener<T>): RequestTask {
        val task = RequestTask()
        Thread({ run(options, task) }, "uni-request").apply { isDaemon = true }.start()
        return task
    }

    @Suppress("UNCHECKED_CAST")
    private fun <T> run(options: RequestOptions<T>, task: RequestTask) {
        try {
            val conn = URL(options.url).openConnection() as HttpURLConnection
            task.connection = conn
            conn.requestMethod = (options.method ?: "GET").uppercase()
            // Fixed timeouts, whereas uni.request takes a timeout option, which this options class
            // lacks.
            conn.connectTimeout = 15000
            conn.readTimeout = 60000
            val headers = options.header?.toMap() ?: emptyMap()
            headers.forEach { (k, v) -> if (v != null) conn.setRequestProperty(k, v.toString()) }
            val data = options.data
            // Data on a GET is dropped here, whereas uni.request turns it into a query string.
            if (data != null && conn.requestMethod != "GET") {
                if (headers.keys.none { it.equals("Content-Type", true) }) {
                    conn.setRequestProperty("Content-Type", "application/json")
                }
                conn.doOutput = true
                val body = if (data is String) data else JSON.stringify(data)
                conn.outputStream.use { it.write(body.toByteArray()) }
            }
            val input = if (conn.responseCode >= 400) conn.errorStream else conn.inputStream
            val all = ByteArrayOutputStream()
            input?.use {
                val buf = ByteArray(8192)
                while (true) {
                    val n = it.read(buf)
                    if (n < 0) break
                    all.write(buf, 0, n)
                    if (options.enableChunked == true) {
                        val chunk = ArrayBuffer(buf.copyOf(n))
                        main.post { if (!task.aborted) task.deliver(chunk) }
                    }
                }
            }
            if (task.aborted) throw IOException("abort")
            val text = all.toString(Charsets.UTF_8.name())
            val result: Any? = if (options.dataType == "text") text else (try { JSON.parseObject(text) } catch (e: Exception) { null } ?: text)
            main.post { options.success?.invoke(RequestSuccess(result as T?)) }
        } catch (e: IOException) {
            val msg = if (task.aborted) "request:fail abort" else "request:fail ${e.message ?: e.javaClass.simpleName}"
            main.post { options.fail?.invoke(RequestFail(if (task.aborted) 600003 else 600009, msg)) }
        }
    }

    companion object {
        private val instance = NetworkManager()
        fun getInstance(): NetworkManager = instance
    }
}
