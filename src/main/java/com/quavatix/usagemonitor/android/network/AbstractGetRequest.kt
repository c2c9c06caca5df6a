/*
 * Runs a GET against a base URL with optional query parameters and hands the raw result to a
 * subclass parser. fetch builds the full URL, opens the connection with the shared timeouts, reads
 * the body only for a 200 or 4xx code, and wraps the bytes and status in an HttpResponse before
 * calling parseResponse. Failures never throw out of fetch: a URL that cannot be built becomes
 * status 400, and any IOException becomes 500.
 */
package com.quavatix.usagemonitor.android.network

import android.net.Uri
import com.quavatix.usagemonitor.android.utils.RMLog
import java.io.IOException
import java.net.HttpURLConnection
import java.net.MalformedURLException
import java.net.URL

abstract class AbstractGetRequest(private val baseUrl: String, private val params: Map<String, String?>?, root: NetworkBase? = null) : HttpRequestBase() {
    /**
     * Each entry is appended through Uri.Builder, which encodes keys and values, in HashMap
     * iteration order. For example, os=Android and clientLocale=en-US add
     * "?os=Android&clientLocale=en-US" in some order. Returns null rather than throwing when the
     * result is not a valid URL.
     */
    private fun buildUrl(url: String, params: Map<String, String?>?): URL? {
        val builder = Uri.parse(url).buildUpon()
        params?.keys?.forEach { key -> builder.appendQueryParameter(key, params[key]) }
        try {
            return URL(builder.toString())
        } catch (urlEx: MalformedURLException) {
            RMLog.logE("MalformedURLException ${urlEx.message}")
        }
        return null
    }

    private fun executeRequest(url: String?, params: Map<String, String?>?): HttpResponse {
        var result: ByteArray? = null
        var operationStatusCode: Int
        try {
            RMLog.logV("AbstractGetRequest Opening connection to $url")
            val fullUrl = buildUrl(url!!, params)
            if (fullUrl != null) {
                val conn: HttpURLConnection

                conn = fullUrl.openConnection() as HttpURLConnection
                setTimeouts(conn)
                // Reading responseCode sends the request. Codes other than 200 and 400–499 leave
                // result null but keep their real code.
                operationStatusCode = conn.responseCode
                RMLog.logV("GET Request returned status code: $operationStatusCode for $url")
                when (operationStatusCode) {
                    HttpURLConnection.HTTP_OK -> result = readInputStream(conn)
                    in ClientErrorRange -> result = readErrorStream(conn)
                }
            } else {
                RMLog.logE("AbstractGetRequest URL is null")
                operationStatusCode = HttpURLConnection.HTTP_BAD_REQUEST
            }
        } catch (ex: IOException) {
            RMLog.logE("GET Request exception: " + ex.message)
            operationStatusCode = HttpURLConnection.HTTP_INTERNAL_ERROR
        }
        return HttpResponse(result, operationStatusCode)
    }

    fun fetch(): Any {
        val response = executeRequest(baseUrl, params)
        return parseResponse(response)
    }

    abstract fun parseResponse(genericResponse: HttpResponse): Any

    companion object {
        private val ClientErrorRange = 400..499
    }
}
