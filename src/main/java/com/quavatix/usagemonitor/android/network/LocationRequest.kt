package com.quavatix.usagemonitor.android.network

/**
 * Fetches location information from the data server.
 *
 * @property baseUrl base URL for our location server.
 */
class LocationRequest(baseUrl: String) : AbstractGetRequest(baseUrl, null) {

    /**
     * Parses the response into a LocationResponse object.
     *
     * @return a LocationResponse representing the response we received.
     */
    override fun parseResponse(genericResponse : HttpResponse): LocationResponse {
        // No parameters are passed, so baseUrl alone decides what is requested.
        return LocationResponse(genericResponse)
    }
}
