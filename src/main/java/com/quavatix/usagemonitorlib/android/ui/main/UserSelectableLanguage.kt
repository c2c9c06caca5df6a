/*
 * Holds one choosable language, with its display text, language code and optional country code,
 * and parses a JSON array of such entries into a list. Parsing is all or nothing: any bad entry
 * empties the whole result.
 */
package com.quavatix.usagemonitorlib.android.ui.main

import org.json.JSONArray

class UserSelectableLanguage(displayString: String, languageCode: String, countryCode: String?) {
    private val displayString: String
    private val languageCode: String
    private val countryCode: String?

    fun getDisplayString(): String {
        return displayString
    }

    fun getLanguageCode(): String {
        return languageCode
    }

    fun getCountryCode(): String? {
        return countryCode
    }

    init {
        this.displayString = displayString
        this.languageCode = languageCode
        this.countryCode = countryCode
    }

    companion object {
        /**
         * Each element must be an object with string fields languageCode and displayString; a
         * missing countryCode gives null. Example:
         * [{"languageCode":"en","displayString":"English"}] yields one entry whose country code is
         * null.
         */
        fun parseLanguages(s: String?): ArrayList<UserSelectableLanguage> {
            val result = ArrayList<UserSelectableLanguage>()
            if (s == null) {
                return result
            }
            try {
                val langArr = JSONArray(s)
                for (i in 0 until langArr.length()) {
                    val langJSON = langArr.getJSONObject(i)
                    val languageCode = langJSON.getString("languageCode")
                    var countryCode: String? = null
                    if (langJSON.has("countryCode")) {
                        countryCode = langJSON.getString("countryCode")
                    }
                    val displayString = langJSON.getString("displayString")
                    result.add(
                        UserSelectableLanguage(
                            displayString,
                            languageCode,
                            countryCode
                        )
                    )
                }
            } catch (e: Exception) {
                // Entries added before the failure are dropped too, so callers get either every
                // entry or none.
                result.clear()
            }
            return result
        }
    }
}
