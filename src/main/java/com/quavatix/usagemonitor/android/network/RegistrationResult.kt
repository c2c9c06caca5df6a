/*
 * Holds the outcome of a registration: a status plus the fields a subclass copies from the reply
 * JSON. Subclasses set status and call parseDetails for a registered client, or
 * parseClientIdentifiers when the server lists candidate identifiers. Other code only reads the
 * values.
 */
package com.quavatix.usagemonitor.android.network

import org.json.JSONObject

abstract class RegistrationResult {
    enum class RegistrationStatus {
        SUCCESSFUL,
        INVALID_CREDENTIALS,
        INVALID_RESPONSE,
        AMBIGUOUS_CLIENT,
        NETWORK_ERROR,
        UNKNOWN_ERROR
    }

    class ClientIdentifier(type: String, value: String) {
        enum class IdentifierType {
            MOBILE_NUMBER,
            NAME
        }

        val type: IdentifierType
        val value: String

        init {
            // Any type string other than "MobileNumber", including unknown ones, becomes NAME.
            this.type = if (type == "MobileNumber") IdentifierType.MOBILE_NUMBER else IdentifierType.NAME
            this.value = value
        }
    }

    /**
     * Null until a subclass assigns it.
     */
    var status: RegistrationStatus? = null
        protected set
    var clientKey: String? = null
        private set
    var panelistId: String? = null
        private set
    var displayName: String? = null
        private set
    var clientIdentifiers: MutableList<String> = ArrayList()
        private set
    private var mScreenTitle: String = ""
    val screenTitle: String
        get() = mScreenTitle

    /**
     * Each array entry needs clientIdentifierType and clientIdentifierValue strings, and the
     * payload needs clientIdentifierScreenTitle. A missing one throws JSONException to the caller.
     * Only the values are kept in clientIdentifiers, in array order.
     */
    protected fun parseClientIdentifiers(payloadJson: JSONObject) {
        val identifiers = ArrayList<ClientIdentifier>()
        val identifierValues = ArrayList<String>()
        val jsonIdentifiers = payloadJson.getJSONArray("clientIdentifiers")
        val arrayLength = jsonIdentifiers.length()
        for (index in 0 until arrayLength) {
            val jsonIdentifier = jsonIdentifiers.getJSONObject(index)
            val typeString = jsonIdentifier.getString("clientIdentifierType")
            val valueString = jsonIdentifier.getString("clientIdentifierValue")
            identifiers.add(ClientIdentifier(typeString, valueString))
            identifierValues.add(valueString)
        }
        clientIdentifiers = identifierValues
        val title = payloadJson.getString("clientIdentifierScreenTitle")
        mScreenTitle = title ?: ""
    }

    /**
     * Each key is optional, and an absent key leaves its field null rather than failing.
     */
    protected fun parseDetails(payloadJson: JSONObject) {
        if (payloadJson.has("clientKey")) {
            clientKey = payloadJson.getString("clientKey")
        }
        if (payloadJson.has("displayName")) {
            displayName = payloadJson.getString("displayName")
        }
        if (payloadJson.has("panelistId")) {
            panelistId = payloadJson.getString("panelistId")
        }
    }
}
