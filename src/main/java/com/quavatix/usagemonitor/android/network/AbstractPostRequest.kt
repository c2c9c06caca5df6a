/*
 * Sends a POST to a fixed URL. A subclass supplies headers and body through configureConnection
 * and turns the HttpResponse into its result through parseResponse. send runs the request and then
 * the parser. Status and body handling matches the GET path, with an IOException reported as 500
 * instead of thrown.
 */
package com.quavatix.usagemonitor.android.network

import com.quavatix.usagemonitor.android.utils.RMLog
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.nio.charset.Charset

abstract class AbstractPostRequest(private val baseUrl: String, root: NetworkBase? = null) : HttpRequestBase() {
    fun send(): Any {
        val response = executeRequest(baseUrl)
        return parseResponse(response)
    }

    abstract fun parseResponse(genericResponse: HttpResponse): Any

    /**
     * Called after the method, timeouts and doOutput are set but before responseCode is read. Any
     * headers must therefore be set and the body written here, and headers must come before
     * writeBody opens the output stream.
     */
    @Throws(IOException::class)
    abstract fun configureConnection(conn: HttpURLConnection)

    private fun executeRequest(url: String?): HttpResponse {
        var result: ByteArray? = null
        var operationStatusCode: Int
        try {
            RMLog.logV("AbstractPostRequest Opening connection to $url")
            val conn: HttpURLConnection = URL(url).openConnection() as HttpURLConnection
            setTimeouts(conn)
            conn.requestMethod = "POST"
            conn.doInput = true
            conn.doOutput = true
            configureConnection(conn)
            operationStatusCode = conn.responseCode
            RMLog.logV("POST Request returned status code: $operationStatusCode")
            when (operationStatusCode) {
                HttpURLConnection.HTTP_OK -> result = readInputStream(conn)
                in ClientErrorRange -> result = readErrorStream(conn)
            }
        } catch (ex: IOException) {
            RMLog.logE("POST Request exception: " + ex.message)
            operationStatusCode = HttpURLConnection.HTTP_INTERNAL_ERROR
        }
        return HttpResponse(result, operationStatusCode)
    }

    /**
     * Encodes the text as UTF-8 and closes the output stream when done, before responseCode reads
     * the reply.
     */
    @Throws(IOException::class)
    protected fun writeBody(conn: HttpURLConnection, content: String) {
        // Send the body to the URL
        conn.outputStream.use { os ->
            val input: ByteArray = content.toByteArray(Charset.forName("utf-8"))
            os.write(input, 0, input.size)
        }
    }

    protected fun setContentType(conn: HttpURLConnection, contentType: String) {
        conn.setRequestProperty("Content-Type", contentType)
    }

    companion object {
        private val ClientErrorRange = 400..499
    }
}
