package com.quavatix.accountmeter.sdk.internal.strings

import org.json.JSONObject

/**
 * Parser for the translations of a single app string: each key of the JSON object is a locale,
 * its value the text for that locale.
 */
internal object StringEntriesParser {

    /**
     * A JSONException here propagates to AppStringJsonParser.parseJson, which then drops the whole
     * file.
     */
    fun parseEntries(jsonObject: JSONObject): LocalizedStrings {
        val entries = ArrayList<StringEntry>()


        val keys = jsonObject.keys()

        while (keys.hasNext()) {
             val key =  keys.next()
            val value = jsonObject.getString(key)

            val entry = StringEntry(key, value)

            // Entries keep the order keys() yields. localize depends on it, since the last
            // language match wins.
            entries.add(entry)
        }



        return LocalizedStrings(entries.toTypedArray())
    }
}
