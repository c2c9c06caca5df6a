package com.quavatix.usagemonitor.android.network

import java.net.HttpURLConnection
import org.json.JSONException

/**
 * MapResponse - handles a response containing a JSON object of simple key/value pairs.
 * Parses the response at object creation time, and returns the parse results in the accessor properties.
 * Because we no longer need the JSON Object after parsing, we just save the results into a Map.
 *
 * @property values a Map of String->String key/value pairs from the JSON Object, or null if parsing failed.
 * @property success whether or not the request was successful.
 */
class MapResponse(genericResponse: HttpResponse) {

    /**
     * Must be initialized before success, which reads it.
     */
    val values      = parseValues(genericResponse)
    /**
     * Requires exactly HTTP 200. An empty JSON object still counts as success.
     */
    val success     = genericResponse.statusCode == HttpURLConnection.HTTP_OK && values != null

    /**
     * Parses the response into a Map.
     *
     * @return a Map containing the list of key/value pairs present in the JSON object map.
     */
    private fun parseValues(response: HttpResponse): MutableMap<String, String>? {
        try
        {
            val responseObj = response.parseJson()
            if (responseObj != null) {
                val keysIterator = responseObj.keys()
                val map = HashMap<String, String>()
                while (keysIterator.hasNext()) {
                    val key = keysIterator.next()
                    // Only scalar values are kept. Nested objects, arrays and JSON null are
                    // dropped silently. Numbers and booleans become text, e.g. 3 -> "3", 2.5 ->
                    // "2.5", true -> "true".
                    when (val value = responseObj.get(key)) {
                        is String  -> map[key] = responseObj.get(key) as String
                        is Int     -> map[key] = value.toString()
                        is Long    -> map[key] = value.toString()
                        is Float   -> map[key] = value.toString()
                        is Double  -> map[key] = value.toString()
                        is Boolean -> map[key] = value.toString()
                    }
                }
                return map
            }
        }
        catch (e: JSONException)
        {
            // Swallow any errors - null is returned.
        }
        catch (e: ClassCastException)
        {
            // Swallow any errors - null is returned.
        }

        // Null means the body was not a parsable JSON object. This is distinct from an empty map.
        return null
    }
}
