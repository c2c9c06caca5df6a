/*
 * Holds the fields read from a registration reply. A subclass sets the status, while the parse
 * methods fill either the account fields of a successful registration or the identifier choices
 * offered when the client is ambiguous. Both parse methods read the same payload JSON but fill
 * different fields.
 */
package com.quavatix.accountmeter.sdk.internal.network

import org.json.JSONArray
import org.json.JSONObject

abstract class RegistrationInfo {
    var status: ApiStatus? = null
    var clientKey: String? = null
    var panelistId: String? = null
    var displayName: String? = null
    var clientIdentifiers: MutableList<ClientIdentifier> = ArrayList()
    var clientIdentifierValues: MutableList<String> = ArrayList()
    var clientIdentifierTitle: String? = null

    /**
     * Each key is optional; a missing key leaves the earlier value, null by default, in place.
     */
    fun parseFields(payloadJson: JSONObject) {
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

    /**
     * The array, each element's type and value, and the screen title are all required. If any is
     * missing, JSONException is thrown before any field changes, because results are gathered in
     * locals and assigned only at the end.
     */
    fun parseClientIdentifiers(payloadJson: JSONObject) : Unit {
        val ids: MutableList<ClientIdentifier> = ArrayList()
        val idStrings: MutableList<String> = ArrayList()
        val ary: JSONArray = payloadJson.getJSONArray("clientIdentifiers")
        for (i in 0..<ary.length()) {
            val identifier = ary.getJSONObject(i)
            val identifierType = identifier.getString("clientIdentifierType")
            val identifierValue = identifier.getString("clientIdentifierValue")
            ids.add(ClientIdentifier(identifierType, identifierValue))
            // clientIdentifierValues holds the bare values in the same order as clientIdentifiers.
            idStrings.add(identifierValue)
        }
        val title = payloadJson.getString("clientIdentifierScreenTitle")
        clientIdentifiers = ids
        clientIdentifierValues = idStrings
        clientIdentifierTitle = title
    }
}
