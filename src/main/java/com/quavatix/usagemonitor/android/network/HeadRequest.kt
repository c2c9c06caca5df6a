/*
 * Issues a HEAD request to one URL and returns the status and any body as an HttpResponse, with no
 * subclass parsing. It reuses the shared timeouts and stream readers. Any IOException, including a
 * malformed URL, is reported as status 500.
 */
package com.quavatix.usagemonitor.android.network

import com.quavatix.usagemonitor.android.utils.RMLog
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL

class HeadRequest(mUrl: String) : HttpRequestBase() {
    private val url: String = mUrl

    fun send(): HttpResponse {
        var result: ByteArray? = null
        var operationStatusCode: Int
        try {
            RMLog.logV("AbstractGetRequest Opening connection to " + url)
            val fullUrl = URL(url)
            val conn: HttpURLConnection
            conn = fullUrl.openConnection() as HttpURLConnection
            setTimeouts(conn)
            conn.requestMethod = "HEAD"
            operationStatusCode = conn.responseCode
            RMLog.logV("HEAD Request returned status code: $operationStatusCode")
            // A 200 reply to HEAD normally has no body, so result is usually an empty array. A 4xx
            // reply reads the error stream if one exists.
            when (operationStatusCode) {
                HttpURLConnection.HTTP_OK -> result = readInputStream(conn)
                in ClientErrorRange -> result = readErrorStream(conn)
            }

        } catch (ex: IOException) {
            RMLog.logE("HEAD Request exception: " + ex.message)
            operationStatusCode = HttpURLConnection.HTTP_INTERNAL_ERROR
        }
        return HttpResponse(result, operationStatusCode)
    }

    companion object {
        private val ClientErrorRange = 400..499
    }

}
