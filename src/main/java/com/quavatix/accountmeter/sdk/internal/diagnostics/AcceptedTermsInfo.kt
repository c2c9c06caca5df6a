/*
 * Reads the stored acceptance times and details for the terms and the privacy policy from
 * DiagnosticSettings and packs them into a single JSONObject. Each block is filled only when its
 * own timestamp is positive, so a user who has accepted neither gets an empty object.
 */
package com.quavatix.accountmeter.sdk.internal.diagnostics

import com.quavatix.accountmeter.sdk.internal.settings.DiagnosticSettings
import com.quavatix.accountmeter.sdk.internal.utils.TimestampFormatter
import org.json.JSONObject
import java.util.Date

/** Builds the JSON snapshot of the user's accepted Terms of Use / Privacy Policy. */
internal object AcceptedTermsInfo {
    fun buildAcceptedTermsJson(): JSONObject {
        val json = JSONObject()
        val acceptedTermsVirtualTime = DiagnosticSettings.getLong("acceptedTermsVirtualTime")
        val acceptedPrivacyVirtualTime = DiagnosticSettings.getLong("acceptedPrivacyVirtualTime")
        // A stored value of 0 or below leaves all four acceptedTerms keys out. A positive value
        // such as 1700000000000 is read as epoch milliseconds and formatted with its timezone.
        if (acceptedTermsVirtualTime > 0) {
            val date = Date(acceptedTermsVirtualTime)
            json.put(
                "acceptedTermsTime",
                TimestampFormatter.formatWithTimezone(date),
            )
            json.put("acceptedTermsUrl", DiagnosticSettings.getString("acceptedTermsUrl"))
            json.put("acceptedTermsHash", DiagnosticSettings.getString("acceptedTermsHash"))
            json.put("acceptedTermsVersion", DiagnosticSettings.getString("acceptedTermsVersion"))
        }
        // The privacy block is checked on its own, so either block can appear without the other.
        if (acceptedPrivacyVirtualTime > 0) {
            val date = Date(acceptedPrivacyVirtualTime)
            json.put(
                "acceptedPrivacyTime",
                TimestampFormatter.formatWithTimezone(date),
            )
            json.put("acceptedPrivacyUrl", DiagnosticSettings.getString("acceptedPrivacyPolicyUrl"))
            json.put("acceptedPrivacyHash", DiagnosticSettings.getString("acceptedPrivacyHash"))
            json.put("acceptedPrivacyVersion", DiagnosticSettings.getString("acceptedPrivacyVersion"))
        }
        return json
    }
}
