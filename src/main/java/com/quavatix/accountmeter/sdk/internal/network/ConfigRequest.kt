/*
 * GET request sent with the default query parameters; its parsed result is the unchanged
 * HttpResponse.
 */
package com.quavatix.accountmeter.sdk.internal.network

class ConfigRequest(baseUrl: String): AbstractGetRequest(baseUrl, DefaultQueryParams.defaultParams()) {
    override fun parseResponse(genericResponse: HttpResponse): Any {
        return genericResponse
    }
}
