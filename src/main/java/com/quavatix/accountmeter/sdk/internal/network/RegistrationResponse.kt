/*
 * Turns the HttpResponse of a registration call into an ApiStatus, plus the fields inherited from
 * RegistrationInfo. The constructor chooses by status code: a 200 goes to handleSuccess, which
 * reads the result string, and a 4xx is read as an error object. Every branch assigns status, so
 * it is set once construction finishes.
 */
package com.quavatix.accountmeter.sdk.internal.network

import com.quavatix.accountmeter.sdk.internal.utils.Logger
import org.json.JSONException
import java.net.HttpURLConnection

class RegistrationResponse(genericResponse: HttpResponse): RegistrationInfo() {

    companion object {
        val CLIENT_ERROR_RANGE = 400..499
    }

    init {
        when (genericResponse.statusCode) {
            HttpURLConnection.HTTP_OK -> {
                handleSuccess(genericResponse)
            }
            in CLIENT_ERROR_RANGE -> {
                // Expects a body of the form {"error":{"code":4,"message":...}}. A missing error
                // object, code or message lands in the catch as UNKNOWN_ERROR.
                val errorJson = genericResponse.json
                if (errorJson != null) {
                try {
                        val error = errorJson.getJSONObject("error")
                        val code = error.getInt("code")
                        val message = error.getString("message")
                        Logger.logInfo("RegistrationResponse received error code: $code, message: $message")
                        // Code 2 gives INVALID_RESPONSE and 4 gives INVALID_CREDENTIALS; any other
                        // code, such as 3, gives NETWORK_ERROR.
                        when (code) {
                            2 -> {
                                Logger.logInfo("RegistrationResponse result INVALID_RESPONSE")
                                status = ApiStatus.INVALID_RESPONSE
                            }
                            4 -> {
                                Logger.logInfo("RegistrationResponse result INVALID_CREDENTIALS")
                                status = ApiStatus.INVALID_CREDENTIALS
                            }
                            else -> {
                                Logger.logInfo("RegistrationResponse result NETWORK_ERROR")
                                status = ApiStatus.NETWORK_ERROR
                            }
                        }
                    } catch (e: JSONException) {
                        Logger.logInfo("RegistrationResponse result UNKNOWN_ERROR, can't parse error object")
                        status = ApiStatus.UNKNOWN_ERROR
                    }
                } else {
                    // A 4xx without a JSON body gives UNKNOWN_ERROR.
                    status = ApiStatus.UNKNOWN_ERROR
                }
            }
            // The request classes also use 500 for an IOException, so connection failures end here
            // as NETWORK_ERROR.
            HttpURLConnection.HTTP_INTERNAL_ERROR -> {
                status = ApiStatus.NETWORK_ERROR
            }
            else -> {
                // Any other status, such as 204 or 503, lands here.
                Logger.logInfo("RegistrationResponse result UNKNOWN_ERROR")
                status = ApiStatus.UNKNOWN_ERROR
            }
        }
    }

    /**
     * A missing or non-string result, or an unknown result value, gives INVALID_RESPONSE.
     */
    private fun handleSuccess(genericResponse: HttpResponse): Unit {
        try {
            val payload = genericResponse.json
            if (payload != null) {
                val result = payload.getString("result")
                Logger.logInfo("RegistrationResponse result: $result")
                when (result) {
                    "Registered" -> {
                        // If the parse that follows throws, the catch below replaces this status
                        // with INVALID_RESPONSE, though fields already read stay set.
                        status = ApiStatus.SUCCESSFUL
                        parseFields(payload)
                    }

                    "AmbiguousClient" -> {
                        status = ApiStatus.AMBIGUOUS_CLIENT
                        // If this throws, status becomes INVALID_RESPONSE and the identifier lists
                        // keep their previous contents.
                        parseClientIdentifiers(payload)
                    }

                    else -> {
                        status = ApiStatus.INVALID_RESPONSE
                    }
                }
            } else {
                status = ApiStatus.INVALID_RESPONSE
            }
        } catch (cce: ClassCastException) {
            Logger.logInfo("RegistrationResponse result INVALID_RESPONSE ClassCastException " + cce.message)
            status = ApiStatus.INVALID_RESPONSE
        } catch (e: JSONException) {
            Logger.logInfo("RegistrationResponse result INVALID_RESPONSE JSONException " + e.message)
            status = ApiStatus.INVALID_RESPONSE
        }
    }
}
