package com.quavatix.usagemonitor.android.network

/**
 * Downloads an arbitrary URL, specified by the caller, and returns the response.
 *
 * @param url URL we're requesting.
 * @param params optional request parameters we need for the request.
 */
class GenericRequest(url: String, params: MutableMap<String, String>? = null)
    : AbstractGetRequest(url, params) {

    /**
     * Parses the response.
     *
     * @return a simple HttpResponse.
     */
    override fun parseResponse(genericResponse: HttpResponse): HttpResponse {
        // The response is passed through unchanged, so status checks and body parsing are left to
        // the caller.
        return genericResponse
    }
}
