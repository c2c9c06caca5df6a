package com.quavatix.accountmeter.sdk.internal.strings

import android.text.TextUtils
import com.quavatix.accountmeter.sdk.internal.utils.Logger
import org.json.JSONException
import org.json.JSONObject

/**
 * Json parser for single translation strings file, supports schema version 1 and 2
 */
internal object AppStringJsonParser  {

    /**
     * parse single strings JSONs file
     * <p>
     * @param  json strings file json including header
     * @return translation data, empty if the json could not be parsed
     */
    fun parseJson(json:JSONObject) : HashMap<String, LocalizedStrings>
    {
        // Stays empty for a schemaVersion other than 1 or 2, since no branch of the when below
        // matches it.
        var map = HashMap<String, LocalizedStrings> ()

        try {
            val header = json.getJSONObject("header")
            val schemaVersion =  header.getInt("schemaVersion");
            when (schemaVersion) {
                // schema version 1- array
                1 -> {
                    val stringsArray = json.getJSONArray("strings"); // array of string Json elements
                    val size =stringsArray.length()
                    var i = 0;
                    while (i < size) {
                        val stringJsonElement = stringsArray.getJSONObject(i)

                        // single translation json element is json objects with one key
                        val key = stringJsonElement.keys().next()

                        // Only the first key of each array element is read. Any further keys in
                        // the same element are ignored.
                        val stringJsonObject = stringJsonElement.getJSONObject(key)
                        val localizedStrings = StringEntriesParser.parseEntries(stringJsonObject)

                        // If a later element repeats a key, it replaces the earlier entry.
                        map.put(key, localizedStrings);
                        i++
                    }
                }
                // schema version 2- single object
                2 -> {
                  val jsonObject = json.getJSONObject("strings"); // single JSONObject

                    val keys = jsonObject.keys()
                    while (keys.hasNext()) {
                        // get key for string entry for each locale
                        val key = keys.next()

                        val stringJsonObject = jsonObject.getJSONObject(key)
                        val localizedStrings = StringEntriesParser.parseEntries(stringJsonObject)

                        map.put(key, localizedStrings)
                    }
                }

            }

        }
        catch (jsonException: JSONException) {
            Logger.logDebug("AppStringJsonParser.parseJson; exception ${jsonException.message}")

            // Partial results are discarded, so callers get either the whole file or an empty map.
            map = HashMap<String, LocalizedStrings>()
        }

        return map
    }

    /**
     * Validate json strings header
     * <p>
     * @param  json strings file json including header
     * @return true if we support json schema , false otherwise
     */
    fun validateJsonHeader(json:JSONObject): Boolean
    {
        var result = false

        try {
            // on header
            val header = json.getJSONObject("header")

            val platform =  header.getString("platform");
            val version =  header.getInt("schemaVersion");

            // Accepts only platform "android" with schemaVersion 1 or 2, the two branches
            // parseJson handles. TextUtils.equals also treats a null platform as a mismatch.
            result = TextUtils.equals ("android", platform) && (version > 0) && (version <= 2)
        }
        catch (jsonException: JSONException) {
            Logger.logDebug("AppStringJsonParser.validateJsonHeader; exception ${jsonException.message}")

            result = false
        }

        return result
    }
}
