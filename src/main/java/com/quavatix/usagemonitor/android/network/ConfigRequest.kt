package com.quavatix.usagemonitor.android.network

/**
 * Fetches the remote configuration from the configuration server.
 *
 * @property baseUrl base URL for our configuration server.
 * @property clientKey our client key (GUID).
 * @property revision current configuration version (revision).
 */
class ConfigRequest(baseUrl: String, clientKey: String, revision: Int) : AbstractGetRequest(baseUrl, buildParams(clientKey, revision)) {

    /** Companion object that builds the request parameters. */
    companion object {

        /**
         * Creates the request parameters needed for our ConfigRequest.
         *
         * @param clientKey the current clientKey (GUID).
         * @param revision current configuration version (revision).
         * @return a map of request parameters.
         */
        fun buildParams(clientKey: String, revision: Int) : MutableMap<String, String>{
            // Both keys are always sent. The revision goes as decimal text, e.g. revision 12 is
            // sent as "12".
            val params = HashMap<String, String>()
            params["clientKey"] = clientKey
            params["currentRevision"] = revision.toString()
            return params
        }
    }

    /**
     * Parses the response into a Map.
     *
     * @return a MapResponse representing the Config response we received.
     */
    override fun parseResponse(genericResponse : HttpResponse): MapResponse {
        // The body is flattened to a string map. success is false on any status other than 200 or
        // when the body does not parse to a JSON object.
        return MapResponse(genericResponse)
    }
}
