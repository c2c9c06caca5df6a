package com.quavatix.accountmeter.sdk.internal.strings

import java.util.Locale

/**
 * collection of the translations of a single app string, one entry per locale
 */
class  LocalizedStrings(val entries:Array<StringEntry>) {

    /**
     * localize to current locale (language-country) or, failing that, to the current language
     */
    fun localize() : String? {
        var value : String? = null

        val localeCountry: String = Locale.getDefault().country
        val localeLanguage: String = Locale.getDefault().language
        // Always "language-COUNTRY", e.g. "en-US". With no country it becomes "en-", which matches
        // no key, so only the language prefix can match.
        val localeTag =   localeLanguage + "-" + localeCountry
        for (entry in entries) {
            // an exact locale match wins, otherwise the last entry starting with the language
            if (entry.key == localeTag ) {
                value = entry.value
                break
            } else if (entry.key.startsWith(localeLanguage)) {
                value = entry.value
            }

        }

        return value
    }
}
