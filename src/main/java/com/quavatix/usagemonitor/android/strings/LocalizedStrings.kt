/*
 * Holds the translations of one string as key/value entries and picks one of them for a language
 * tag.
 */
package com.quavatix.usagemonitor.android.strings

import org.json.JSONException
import org.json.JSONObject

class LocalizedStrings private constructor(private val mEntries: Array<StringEntry>) {
    fun getValueForLanguage(languageTag: String): String? {
        // An exact match wins; otherwise the last entry starting with the base language is used
        var result: String? = null
        val delimiter = '-'
        // For the tag en-GB the base is en: with entries en-US then en-GB, en-US is taken first
        // and then replaced by the exact en-GB match, and with only en-US and en-AU present, en-AU
        // wins as the last match.
        val defaultLanguageCode = languageTag.split(delimiter)[0]
        for (entry in mEntries) {
            if (entry.key.equals(languageTag, ignoreCase = true)) {
                result = entry.value
                break
            }

            if (entry.key.startsWith(defaultLanguageCode, ignoreCase = true)) {
                result = entry.value
            }
        }

        return result
    }

    companion object {
        @Throws(JSONException::class)
        fun parse(jsonObject: JSONObject): LocalizedStrings {
            return LocalizedStrings(
                    StringEntry.parseEntries(
                            jsonObject
                    )
            )
        }
    }
}
