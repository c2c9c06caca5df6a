/*
 * Builds the revision-check query map, with the revision as decimal text (7 becomes "7").
 */
package com.quavatix.accountmeter.sdk.internal.network

abstract class RequestParams {

    companion object {
        fun buildParams(clientKey: String, revision: Int) : HashMap<String, String> {
            val params = HashMap<String, String>()
            params["clientKey"] = clientKey
            params["currentRevision"] = "" + revision
            return params
        }
    }
}
