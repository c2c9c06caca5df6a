/*
 * Shared HttpURLConnection helpers: fixed connect and read timeouts in milliseconds, and readers
 * that drain the success or error stream into a byte array. Callers set the timeouts before asking
 * for the response code, then choose a reader by status.
 */
package com.quavatix.accountmeter.sdk.internal.network

import java.io.ByteArrayOutputStream
import java.net.HttpURLConnection

abstract class HttpUtils {
    companion object {
        fun configureTimeouts(conn: HttpURLConnection) {
            conn.readTimeout = 30000 // 30 seconds
            conn.connectTimeout = 10000 // 10 seconds
        }

        /**
         * Copies the body in 1024-byte chunks until read signals end of stream. HttpURLConnection
         * throws from inputStream on error statuses, so callers use this only for 200.
         */
        fun readResponseBody(conn: HttpURLConnection): ByteArray {
            val responseStream = conn.inputStream
            val responseData = ByteArrayOutputStream()
            val buffer = ByteArray(1024)
            var len: Int
            while (responseStream.read(buffer).also { len = it } > 0) {
                responseData.write(buffer, 0, len)
            }
            return responseData.toByteArray()
        }

        fun readErrorStream(conn: HttpURLConnection): ByteArray? {
            // errorStream is null when there is no error body, and the method then returns null
            // rather than an empty array.
            var errorStream = conn.errorStream
            if (errorStream != null) {
                val responseData = ByteArrayOutputStream()
                val buffer = ByteArray(1024)
                var len: Int
                while (errorStream.read(buffer).also { len = it } > 0) {
                    responseData.write(buffer, 0, len)
                }
                return responseData.toByteArray()
            }
            return null
        }
    }

}
