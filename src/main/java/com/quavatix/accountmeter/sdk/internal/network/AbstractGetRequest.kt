/*
 * Runs HTTP GET requests and hands the outcome to a subclass for parsing. A subclass passes the
 * base URL and an optional query map to the constructor and implements parseResponse. execute
 * calls fetch, which builds the URL, applies the HttpUtils timeouts, reads a body for 200 or 4xx,
 * and wraps bytes and status in an HttpResponse. fetch does not let an IOException escape;
 * failures become status codes instead.
 */
package com.quavatix.accountmeter.sdk.internal.network

import android.net.Uri
import com.quavatix.accountmeter.sdk.internal.utils.Logger
import java.io.IOException
import java.net.HttpURLConnection
import java.net.MalformedURLException
import java.net.URL

abstract class AbstractGetRequest(
    protected val baseUrl: String,
    val params: Map<String, String>?
) : HttpUtils() {

    companion object {
        /**
         * Statuses 400 through 499 inclusive; their body comes from the error stream, not the
         * input stream.
         */
        val CLIENT_ERROR_RANGE = 400..499

        /**
         * Each entry becomes an encoded query parameter, so {a=1} adds ?a=1. A result that is not
         * a valid URL returns null instead of throwing.
         */
        fun buildUrl(baseUrl: String, params: Map<String, String>?): URL? {
            val url = Uri.parse(baseUrl).buildUpon()
            if (params != null) {
                for (k in params.keys) {
                    val value = params[k]
                    Logger.logInfo("AbstractGetRequest GET parameter: $k = $value")
                    url.appendQueryParameter(k, value)
                }
            }
            return try {
                URL(url.toString())
            } catch (e: MalformedURLException) {
                Logger.logDebug("MalformedURLException " + e.message)
                null
            }
        }

        fun fetch(baseUrl: String, params: Map<String, String>?): HttpResponse {
            var responseData: ByteArray? = null
            var status = 0
            try {
                Logger.logInfo("AbstractGetRequest Opening connection to $baseUrl")
                val url = buildUrl(baseUrl, params)
                if (url == null) {
                    Logger.logDebug("AbstractGetRequest URL is null")
                    // A URL that cannot be built is reported as 400 with no body, so callers treat
                    // it like a client error.
                    status = HttpURLConnection.HTTP_BAD_REQUEST
                } else {
                    val conn = url.openConnection() as HttpURLConnection
                    // Timeouts must be set before responseCode, because that call connects and
                    // sends the request.
                    configureTimeouts(conn)
                    status = conn.responseCode
                    Logger.logInfo("GET Request returned status code: $status for $baseUrl")
                    // Any other status, such as 204 or 503, returns with a null body.
                    if (status == HttpURLConnection.HTTP_OK) {
                        responseData = readResponseBody(conn)
                    } else if (status in CLIENT_ERROR_RANGE) {
                        responseData = readErrorStream(conn)
                    }
                }
            } catch (ioe: IOException) {
                Logger.logDebug("GET Request exception: " + ioe.message)
                // Connection, read and timeout failures all become 500 with a null body, the same
                // code a real server error gives.
                status = HttpURLConnection.HTTP_INTERNAL_ERROR
            }
            return HttpResponse(responseData, status)
        }
    }

    protected abstract fun parseResponse(genericResponse: HttpResponse) : Any?

    fun execute(): Any? {
        // Runs synchronously on the calling thread; parseResponse gets the response whatever its
        // status.
        val genericResponse = fetch(baseUrl, params)
        return parseResponse(genericResponse)
    }
}
