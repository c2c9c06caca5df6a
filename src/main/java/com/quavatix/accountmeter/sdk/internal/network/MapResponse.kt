/*
 * Flattens a top-level JSON reply into a string-to-string map and records whether the request
 * succeeded. Strings are kept as they are, and numbers and booleans become their toString text, so
 * 42 gives "42" and true gives "true". Any other value, such as a nested object, array or JSON
 * null, is left out.
 */
package com.quavatix.accountmeter.sdk.internal.network

import org.json.JSONException
import java.net.HttpURLConnection

class MapResponse(genericResponse: HttpResponse) {
    val success: Boolean
    val data: HashMap<String, String>?

    init {
        var responseMap: HashMap<String, String>? = null
        try {
            val json = genericResponse.json
            // With no JSON, data stays null, which makes success false even for a 200.
            if (json != null) {
                val iter = json.keys()
                responseMap = HashMap()
                while (iter.hasNext()) {
                    val key = iter.next()
                    val value = json[key]
                    if (value is String) {
                        // don't mangle strings
                        responseMap[key] = value
                    } else if (value is Int || value is Long) {
                        responseMap[key] = value.toString()
                    } else if (value is Float) {
                        responseMap[key] = value.toString()
                    } else if (value is Double) {
                        responseMap[key] = value.toString()
                    } else if (value is Boolean) {
                        responseMap[key] = value.toString()
                    }
                }
            }
        } catch (e: JSONException) {
            // A parse failure discards the partly filled map instead of keeping some of its keys.
            responseMap = null
        } catch (e: ClassCastException) {
            responseMap = null
        }
        this.data = responseMap
        // An empty JSON object with 200 still counts as success, because data is then an empty
        // map, not null.
        this.success = genericResponse.statusCode == HttpURLConnection.HTTP_OK && data != null
    }
}
