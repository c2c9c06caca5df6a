package com.quavatix.usagemonitor.android.diagnostics;

import com.quavatix.usagemonitor.android.UMSDK;

import org.json.JSONException;
import org.json.JSONObject;

/***
 * Tracks whether the SDK is currently in privacy mode.
 */
public final class PrivacyModeDiagnostics {
    public static final PrivacyModeDiagnostics INSTANCE = new PrivacyModeDiagnostics();

    private PrivacyModeDiagnostics() {
        // Prevent external construction
    }

    /**
     * Checks if privacy mode is on and adds the result to the JSON object.
     * @return A JSON Object containing the status metadata.
     */
    public synchronized JSONObject collectDiagnostics() throws JSONException {
        // Privacy mode counts as on only while the remaining duration is above zero. Zero or a
        // negative value reports false.
        boolean isInPrivacyMode = UMSDK.getRemainingDurationInPrivacyMode() > 0;
        JSONObject jsonAppStatus = new JSONObject();

        jsonAppStatus.put("privacyModeOn", isInPrivacyMode);
        return jsonAppStatus;
    }
}
