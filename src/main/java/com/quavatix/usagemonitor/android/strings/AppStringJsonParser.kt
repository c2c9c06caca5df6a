/*
 * Turns a strings JSON document into a map from language code to LocalizedStrings and checks its
 * header. The header's schemaVersion selects the layout of the strings member, and isValidHeader
 * accepts only the platform android with version 1 or 2.
 */
package com.quavatix.usagemonitor.android.strings

import android.text.TextUtils
import com.quavatix.usagemonitor.android.utils.RMLog
import org.json.JSONException
import org.json.JSONObject

internal object AppStringJsonParser {
    fun parseStrings(json: JSONObject): HashMap<String, LocalizedStrings> {
        val localizedStrings: HashMap<String, LocalizedStrings> = HashMap()
        try {
            val header = json.getJSONObject("header")
            // A version other than 1 or 2 matches no branch and returns an empty map without
            // logging.
            when (header.getInt("schemaVersion")) {
                1 -> {
                    // In version 1, strings is an array of objects, each keyed by a language code,
                    // and only the first key of each object is read.
                    val jsonArrayStrings = json.getJSONArray("strings")
                    var i = 0
                    val size = jsonArrayStrings.length()
                    while (i < size) {
                        val jsonKeyToLangString = jsonArrayStrings.getJSONObject(i)
                        val iterator = jsonKeyToLangString.keys()
                        val languageCode = iterator.next()
                        val stringsObject =
                                jsonKeyToLangString.getJSONObject(languageCode)
                        localizedStrings[languageCode] = LocalizedStrings.parse(stringsObject)
                        i++
                    }
                }
                2 -> {
                    // Expect schema v2
                    val jsonStrings = json.getJSONObject("strings")
                    val languages = jsonStrings.keys()
                    while (languages.hasNext()) {
                        val languageCode = languages.next()
                        val stringsForLanguage =
                                jsonStrings.getJSONObject(languageCode)
                        localizedStrings[languageCode] = LocalizedStrings.parse(stringsForLanguage)
                    }
                }
            }
        } catch (e: JSONException) {
            RMLog.logE("AppStringJsonParser.parseJson; exception " + e.message)
            // Any JSONException, including one from LocalizedStrings.parse, discards the languages
            // already parsed.
            return HashMap()
        }

        return localizedStrings
    }

    fun isValidHeader(json: JSONObject): Boolean {
        try {
            val header = json.getJSONObject("header")
            val platform = header.getString("platform")
            val schemaVersion = header.getInt("schemaVersion")
            // The platform check is case-sensitive, so Android fails, and a schemaVersion of 0 or
            // 3 fails as well.
            return TextUtils.equals(platform, "android") &&
                    (schemaVersion > 0) &&
                    (schemaVersion <= 2)
        } catch (e: JSONException) {
            RMLog.logE("AppStringJsonParser.validateJsonHeader; exception " + e.message)
        }

        return false
    }
}
