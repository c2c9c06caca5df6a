package com.quavatix.accountmeter.sdk.internal.network

import org.json.JSONObject
import org.json.JSONTokener
import java.net.HttpURLConnection

/** A server's answer: its body (read for 200 and 4xx) and status; only 200 counts as success. */
class HttpResponse(val body: ByteArray?, val statusCode: Int) {
    /**
     * Only 200 counts; other 2xx codes such as 204 are treated as failure.
     */
    val isSuccessful: Boolean
        get() = statusCode == HttpURLConnection.HTTP_OK

    /** The body as a JSON object, or null when it is none. */
    val json: JSONObject?
        get() = try {
            // A body that fails to parse, or is not a JSON object, yields null instead of
            // throwing.
            body?.let { JSONTokener(String(it, Charsets.UTF_8)).nextValue() as? JSONObject }
        } catch (e: Exception) {
            null
        }
}
