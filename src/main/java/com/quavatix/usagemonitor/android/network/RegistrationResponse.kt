/*
 * Maps a registration reply to a RegistrationStatus and, on success, fills the inherited result
 * fields. The constructor branches on the status code. A 200 parses the JSON result, and a 500
 * means a network error; the request classes also report an IOException as 500. A 4xx reads a
 * coded error object, and any other code is an unknown error.
 */
package com.quavatix.usagemonitor.android.network

import com.quavatix.usagemonitor.android.utils.RMLog
import java.net.HttpURLConnection
import org.json.JSONException

class RegistrationResponse(genericResponse: HttpResponse) : RegistrationResult() {
    /**
     * A 200 body must carry a result string. "Registered" also copies clientKey, displayName and
     * panelistId, and "AmbiguousClient" loads the identifier list. Any other value, or a missing
     * JSON field, becomes INVALID_RESPONSE.
     */
    private fun parseSuccess(response: HttpResponse) {
        try {
            val payloadJson = response.parseJson()
            if (payloadJson != null) {
                val result = payloadJson.getString("result")
                RMLog.logV("RegistrationResponse result: $result")
                when (result) {
                    "Registered" -> {
                        status = RegistrationStatus.SUCCESSFUL
                        parseDetails(payloadJson)
                    }
                    "AmbiguousClient" -> {
                        status = RegistrationStatus.AMBIGUOUS_CLIENT
                        parseClientIdentifiers(payloadJson)
                    }
                    else -> status = RegistrationStatus.INVALID_RESPONSE
                }
            } else {
                // response parsing failed
                status = RegistrationStatus.INVALID_RESPONSE
            }
        } catch (cce: ClassCastException) {
            RMLog.logV("RegistrationResponse result INVALID_RESPONSE ClassCastException ${cce.message}")
            status = RegistrationStatus.INVALID_RESPONSE
        } catch (je: JSONException) {
            RMLog.logV("RegistrationResponse result INVALID_RESPONSE JSONException ${je.message}")
            status = RegistrationStatus.INVALID_RESPONSE
        }
    }

    companion object {
        private val ClientErrorRange = 400..499
    }

    init {
        when (genericResponse.statusCode) {
            HttpURLConnection.HTTP_OK -> {
                parseSuccess(genericResponse)
            }
            HttpURLConnection.HTTP_INTERNAL_ERROR -> {
                status = RegistrationStatus.NETWORK_ERROR
            }
            in ClientErrorRange -> {
                // A 4xx body that does not parse to JSON sets no status here, so status stays
                // null.
                val payloadJson = genericResponse.parseJson()
                if (payloadJson != null) {
                    try {
                        val errorJson = payloadJson.getJSONObject("error")
                        val errorCode = errorJson.getInt("code")
                        val errorMessage = errorJson.getString("message")
                        RMLog.logV("RegistrationResponse received error code: $errorCode, message: $errorMessage")
                        // Code 2 maps to INVALID_RESPONSE and code 4 to INVALID_CREDENTIALS. For
                        // example, a 401 with {"error":{"code":4,...}} gives INVALID_CREDENTIALS,
                        // while any other code, such as 7, falls back to NETWORK_ERROR.
                        when (errorCode) {
                            2 -> {
                                RMLog.logV("RegistrationResponse result INVALID_RESPONSE")
                                status = RegistrationStatus.INVALID_RESPONSE
                            }
                            4 -> {
                                RMLog.logV("RegistrationResponse result INVALID_CREDENTIALS")
                                status = RegistrationStatus.INVALID_CREDENTIALS
                            }
                            else -> {
                                RMLog.logV("RegistrationResponse result NETWORK_ERROR")
                                status = RegistrationStatus.NETWORK_ERROR
                            }
                        }
                    } catch (ex: JSONException) {
                        RMLog.logV("RegistrationResponse result UNKNOWN_ERROR, can't parse error object")
                        status = RegistrationStatus.UNKNOWN_ERROR
                    }
                }
            }
            else -> {
                RMLog.logV("RegistrationResponse result UNKNOWN_ERROR")
                status = RegistrationStatus.UNKNOWN_ERROR
            }
        }
    }
}
