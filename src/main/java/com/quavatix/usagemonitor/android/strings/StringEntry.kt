/*
 * Turns every key of a JSON object into a key/value entry, in its key iterator's order; the
 * private constructor leaves parseEntries as the only way to build one.
 */
package com.quavatix.usagemonitor.android.strings

import org.json.JSONException
import org.json.JSONObject

internal class StringEntry private constructor(val key: String, val value: String) {
    companion object {
        @Throws(JSONException::class)
        fun parseEntries(jsonObject: JSONObject): Array<StringEntry> {
            val entryList = ArrayList<StringEntry>()
            val keySetIterator = jsonObject.keys()

            while (keySetIterator.hasNext()) {
                val key = keySetIterator.next() as String
                // Non-string values are coerced to text.
                val value = jsonObject.getString(key)
                val entry = StringEntry(key, value)
                entryList.add(entry)
            }
            return entryList.toTypedArray()
        }
    }
}
