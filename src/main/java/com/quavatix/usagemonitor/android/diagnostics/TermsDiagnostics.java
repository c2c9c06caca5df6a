package com.quavatix.usagemonitor.android.diagnostics;

import com.quavatix.usagemonitor.android.settings.DiagnosticSettings;
import com.quavatix.usagemonitor.android.settings.BaseSettings;
import com.quavatix.usagemonitor.android.utils.VirtualClock;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class that tracks the status of accepted terms and privacy policies for inclusion in the
 * diagnostic data.
 */
public final class TermsDiagnostics {

    public static final TermsDiagnostics INSTANCE = new TermsDiagnostics();
    private TermsDiagnostics() {}


    /**
     * Wraps the stored virtual time in a Date and lets VirtualClock write it under baseAttrName,
     * together with queryRef.
     */
    private void appendTimestamp(JSONObject jsonObj, String baseAttrName, long timestamp,
                                 int queryRef) {
        // Append the time together with a queryRef
        final Date timestampDate = new Date(timestamp);
        VirtualClock.INSTANCE
            .createQueriedEventTimestampFromVirtualTime(timestampDate, queryRef)
            .appendToJson(jsonObj, baseAttrName);
    }

    /**
     * Terms and privacy are checked independently, so either block may appear alone. When neither
     * timestamp is positive, the result is an empty object.
     */
    public JSONObject collectDiagnostics() throws JSONException {
        JSONObject object = new JSONObject();
        BaseSettings settings = DiagnosticSettings.INSTANCE;

        // Collect acceptance date, hash etc.
        long termsTimestamp = settings.getLong("acceptedTermsVirtualTime");
        // A stored time of zero or below means not accepted, and the URL, hash and version for
        // that policy are then left out.
        long privacyTimestamp = settings.getLong("acceptedPrivacyVirtualTime");

        // Either or both the terms or privacy policy may have been accepted
        if (termsTimestamp > 0) {
            // A time, with an accompanying query ref.
            appendTimestamp(object, "acceptedTermsTime", termsTimestamp, 530);

            object.put("acceptedTermsUrl", settings.getString("acceptedTermsUrl"));
            object.put("acceptedTermsHash", settings.getString("acceptedTermsHash"));
            object.put("acceptedTermsVersion", settings.getString("acceptedTermsVersion"));
        }

        if (privacyTimestamp > 0) {
            // A time, with an accompanying query ref.
            appendTimestamp(object, "acceptedPrivacyTime", privacyTimestamp, 531);

            // The settings key is acceptedPrivacyPolicyUrl, while the output key is
            // acceptedPrivacyUrl.
            object.put("acceptedPrivacyUrl", settings.getString("acceptedPrivacyPolicyUrl"));
            object.put("acceptedPrivacyHash", settings
                    .getString("acceptedPrivacyHash"));
            object.put("acceptedPrivacyVersion", settings
                    .getString("acceptedPrivacyVersion"));
        }

        return object;
    }
}
