/*
 * Reads a licence version from JSON placed after the first "</html>" of a document, with HTML
 * comment markers stripped. The version is returned as text. "null" means the field exists but is
 * null, and "Not found" means there is no closing tag or no usable version.
 */
package com.quavatix.accountmeter.sdk.internal.utils

import org.json.JSONException
import org.json.JSONObject
import org.json.JSONTokener

internal object LegalDocumentParser {

    /**
     * Example: "<html>…</html><!--{\"documentVersion\":3}-->" is reduced to {"documentVersion":3}
     * and returns "3". Every "<!--" and "-->" in the trailing text is removed, not just the outer
     * pair.
     */
    fun extractLicenceVersion(licenceContent: String): String {
        val htmlEndIndex = licenceContent.indexOf("</html>") // find licence start index

        if (htmlEndIndex == -1) return "Not found"

        val licenceString = licenceContent.substring(
            htmlEndIndex + "</html>".length
        ).replace("<!--","")
            .replace("-->","")

        try {
            return parseVersionFromJson(licenceString)
        } catch (e: JSONException) {
            Logger.logDebug("LegalDocumentParser - error parsing licence JSON: ${e.message}")
            return "Not found"
        }
    }

    /**
     * Only the first JSON value is parsed, and any text after it is ignored. getInt accepts
     * numeric strings such as "3" and throws for non-numeric ones. Any non-object value, or a
     * missing key, throws.
     */
    @Throws(JSONException::class)
    fun parseVersionFromJson(jsonString: String): String {
        val jsonTokener = JSONTokener(jsonString)
        val jsonValue = jsonTokener.nextValue()

        if (jsonValue is JSONObject) {
            val jsonObject = jsonValue
            if (jsonObject.has("documentVersion")) {
                if (jsonObject.isNull("documentVersion")) {
                    return "null"
                }
                return jsonObject.getInt("documentVersion").toString()
            }
        }
        throw JSONException("Document version not found")
    }
}
