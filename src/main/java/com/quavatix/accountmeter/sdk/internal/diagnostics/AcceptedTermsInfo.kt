package com.quavatix.accountmeter.sdk.internal.diagnostics

import com.quavatix.accountmeter.sdk.internal.settings.DiagnosticSettings
import com.quavatix.accountmeter.sdk.internal.utils.TimestampFormatter
import org.json.JSONObject
import java.util.Date

/** Builds the JSON snapshot of the user's accepted Terms of Use / Privacy Policy. */
internal object AcceptedTermsInfo {
    fun buildAcceptedTermsJson(): JSONObject {
        val json = JSONObject()
        val settings = DiagnosticSettings
        val acceptedTermsVirtualTime = settings.getLong("acceptedTermsVirtualTime")
        val acceptedPrivacyVirtualTime = settings.getLong("acceptedPrivacyVirtualTime")
        if (acceptedTermsVirtualTime > 0) {
            val date = Date(acceptedTermsVirtualTime)
            json.put(
                "acceptedTermsTime",
                TimestampFormatter.formatWithTimezone(date),
            )
            json.put("acceptedTermsUrl", settings.getString("acceptedTermsUrl"))
            json.put("acceptedTermsHash", settings.getString("acceptedTermsHash"))
            json.put("acceptedTermsVersion", settings.getString("acceptedTermsVersion"))
        }
        if (acceptedPrivacyVirtualTime > 0) {
            val date = Date(acceptedPrivacyVirtualTime)
            json.put(
                "acceptedPrivacyTime",
                TimestampFormatter.formatWithTimezone(date),
            )
            json.put("acceptedPrivacyUrl", settings.getString("acceptedPrivacyPolicyUrl"))
            json.put("acceptedPrivacyHash", settings.getString("acceptedPrivacyHash"))
            json.put("acceptedPrivacyVersion", settings.getString("acceptedPrivacyVersion"))
        }
        return json
    }
}
