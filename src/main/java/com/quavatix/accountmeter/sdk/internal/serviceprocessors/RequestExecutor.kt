package com.quavatix.accountmeter.sdk.internal.serviceprocessors

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import org.json.JSONObject

/**
 * Executes the request and writes the response into [response].
 * 
 * @param method HTTP method to use; "POST" sends a body request, anything else a headers request
 * @param client WebViewBridge instance
 * @param url URL to send to, must not be null
 * @param requestBody JSONObject passed along with the request
 * @param token passed along with POST requests
 * @param response JSONObject to put the response into
 * 
 * @return response as JSONObject with properties:
 *     * status (Int) - HTTP response code
 *     * body (String) - HTTP response body
 */
internal class RequestExecutor(private val method: String,
                               private val client: WebViewBridge,
                               private val url: String?,
                               private val requestBody: JSONObject,
                               private val token: String,
                               private val response: JSONObject) {
    
    suspend fun execute(): JSONObject {
        HttpClient().use { session ->
            val res = if (method == "POST") {
                // A null url throws NullPointerException here before any request is sent; use
                // still closes the client.
                client.sendBodyRequest(session, url!!, requestBody, token)
            } else {
                // Every other method, including lowercase "post", lands here without the token.
                client.sendHeadersRequest(session, url!!, requestBody)
            }
            
            response.put("status", res.status.value)
            // The body is read inside the use block, before this per-call client is closed.
            val body = res.body<String>()
            response.put("body", body)
        }
        // Returns the caller's own response object, with status and body added.
        return response
    }
}
