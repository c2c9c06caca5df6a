/*
 * GET request without query parameters whose result is a TimeSyncResponse with the server time.
 */
package com.quavatix.accountmeter.sdk.internal.network

class TimeSyncRequest(baseUrl: String) : AbstractGetRequest(baseUrl, null) {
    override fun parseResponse(genericResponse: HttpResponse): Any {
        val timeSyncResponse = TimeSyncResponse(genericResponse)
        return timeSyncResponse
    }
}
