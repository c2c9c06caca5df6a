/*
 * Performs a GET with no query parameters and returns the HttpResponse unparsed.
 */
package com.quavatix.usagemonitor.android.network

class SimpleGetRequest(url: String) : AbstractGetRequest(url, null) {
    override fun parseResponse(genericResponse: HttpResponse): HttpResponse {
        return genericResponse
    }
}
