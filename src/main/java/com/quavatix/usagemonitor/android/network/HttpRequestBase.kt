/*
 * Supplies the helpers the request classes share: fixed timeouts, and reading a response or error
 * stream fully into bytes. Callers set the timeouts before reading responseCode, then pick
 * readInputStream or readErrorStream by status.
 */
package com.quavatix.usagemonitor.android.network

import com.quavatix.usagemonitor.android.utils.RMLog
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.InputStream
import java.net.HttpURLConnection

abstract class HttpRequestBase {
    @Throws(IOException::class)
    private fun readAll(stream: InputStream): ByteArray? {
        val outputStream = ByteArrayOutputStream()
        val buffer = ByteArray(1024)
        while (true) {
            val bytesRead = stream.read(buffer)
            if (bytesRead > 0) {
                outputStream.write(buffer, 0, bytesRead)
            } else {
                break
            }
        }
        return outputStream.toByteArray()
    }

    @Throws(IOException::class)
    protected fun readErrorStream(conn: HttpURLConnection): ByteArray? {
        // Stays null when the connection has no error stream, for example a 4xx with no body.
        var result: ByteArray? = null
        val errorStream = conn.errorStream
        if (errorStream == null) {
            RMLog.logV("Error stream is null")
        } else {
            result = readAll(errorStream)
        }
        return result
    }

    @Throws(IOException::class)
    protected fun readInputStream(conn: HttpURLConnection): ByteArray? {
        val input = conn.inputStream
        return readAll(input)
    }

    protected fun setTimeouts(conn: HttpURLConnection) {
        conn.readTimeout = 30000 /* milliseconds */
        conn.connectTimeout = 10000 /* milliseconds */
    }
}
