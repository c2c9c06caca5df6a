/*
 * Reads a document version from licence text. The JSON after the closing html tag has its comment
 * markers stripped and is then parsed for documentVersion. Any failure is logged, and the method
 * returns the text Not found.
 */
package com.quavatix.usagemonitor.android.utils

import org.json.JSONException
import org.json.JSONObject
import org.json.JSONTokener

object LegalDocumentParser {

    // note we do not using Safe functions such as .optInt or .optString due to needing to throw exceptions if no data is found

    @Throws(JSONException::class)
    private fun parseDocumentVersion(json: String): String {
        // Only the first JSON value is read, and anything after it is ignored.
        JSONTokener(json).nextValue()?.let { token ->
            if (token is JSONObject && token.has("documentVersion")) {
                // Example: {"documentVersion":3} gives "3", and an explicit null gives "null".
                return if (token.isNull("documentVersion")) {
                    "null"
                } else {
                    "" + token.getInt("documentVersion")
                }
            }
        }
        throw JSONException("Document version not found")
    }

    fun getLicenceDocumentVersion(licenceContent: String): String {
        val htmlEnd = "</html>"
        val htmlEndIndex = licenceContent.indexOf(htmlEnd)

        if (htmlEndIndex != -1) {
            // Example: '…</html><!--{"documentVersion":2}-->' leaves '{"documentVersion":2}'.
            val htmlContent = licenceContent.substring(htmlEndIndex + htmlEnd.length)
                    .replace("<!--", "")
                    .replace("-->", "")

            try {
                return parseDocumentVersion(htmlContent)
            } catch (ex: JSONException) {
                RMLog.logE("LegalDocumentParser - error parsing licence JSON: ${ex.message}")
            }
        }

        return "Not found"
    }
}
