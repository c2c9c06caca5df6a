package com.quavatix.usagemonitor.android.network

import com.quavatix.usagemonitor.android.utils.RMLog

import java.net.HttpURLConnection
import kotlin.text.Charsets

import org.json.JSONObject
import org.json.JSONTokener

/** Generic network response, wrapping the response
 * @property rawResponse raw bytes received from the server (can be null)
 * @property httpStatusCode the HTTP status code
 * @property successful boolean flag indicating whether the request was successful
 */
class GenericNetworkResponse(val rawResponse: ByteArray?, val httpStatusCode: Int) {

    /**
     * Only 200 counts as success, so other 2xx codes such as 201 or 204 leave this false.
     */
    val successful = httpStatusCode == HttpURLConnection.HTTP_OK

    /** Return response as JSON object
     * @return parsed JSON object or null if response is not a valid JSON
     */
    fun getResponseAsJSONObject(): JSONObject? {

        rawResponse?.let {
            // nextValue() may yield a JSONArray, string or number; only a JSONObject is returned.
            // Malformed text makes the tokener throw rather than return null.
            val result = JSONTokener(getResponseAsString()).nextValue()
            return if (result != null && result is JSONObject) {
                result
            } else {
                RMLog.logE("Invalid response received: $result")
                null
            }
        }

        // Reached only when rawResponse is null.
        return null

    }

    /** Return raw response as string
     * @return string or null if there is no raw response
    */
    fun getResponseAsString(): String? {
        return rawResponse?.let {
            String(it, Charsets.UTF_8)
        }
    }
}
