package com.quavatix.accountmeter.sdk.internal.network

/**
 * Simple GET request without query parameters, returns the raw result object (no parsing)
 */
class GetRequest(url: String) : AbstractGetRequest(url, null) {

    /**
     * Callers get Any back and must cast it to HttpResponse.
     */
    override fun parseResponse(genericResponse: HttpResponse): Any {
        return genericResponse;
    }
}
