/*
 * GET request that carries the client key and revision and returns the response flattened into a
 * MapResponse.
 */
package com.quavatix.accountmeter.sdk.internal.network

class RevisionRequest(
    baseUrl: String,
    clientKey: String,
    revision: Int,
) : AbstractGetRequest(baseUrl, RequestParams.buildParams(clientKey, revision)) {


    override fun parseResponse(genericResponse: HttpResponse): Any {
        val mapResponse = MapResponse(genericResponse)
        return mapResponse
    }
}
