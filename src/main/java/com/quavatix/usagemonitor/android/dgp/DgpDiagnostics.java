package com.quavatix.usagemonitor.android.dgp;

import com.quavatix.usagemonitor.android.diagnostics.AccessibilityDiagnostics;
import com.quavatix.usagemonitor.android.diagnostics.AccountMeterDiagnostics;
import com.quavatix.usagemonitor.android.diagnostics.DeviceSettingsDiagnostics;
import com.quavatix.usagemonitor.android.diagnostics.NotificationDiagnostics;
import com.quavatix.usagemonitor.android.diagnostics.PermissionDiagnostics;
import com.quavatix.usagemonitor.android.diagnostics.PrivacyModeDiagnostics;
import com.quavatix.usagemonitor.android.diagnostics.TermsDiagnostics;
import com.quavatix.usagemonitor.android.diagnostics.VpnDiagnostics;
import com.quavatix.usagemonitor.android.localservice.LocalService;
import com.quavatix.usagemonitor.android.utils.ErrorLogger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class responsible for collecting the diagnostic DGP data.
 */
public final class DgpDiagnostics {

    public static final DgpDiagnostics INSTANCE = new DgpDiagnostics();
    /**
     * Process-wide flag shared by all callers. Once the legal entry has been added, it stays out
     * of later results until resetLegalIncluded() clears the flag.
     */
    private static boolean legalIncluded = false;

    private DgpDiagnostics() {
        // Prevent external construction
    }

    /**
     * Collects all diagnostic DGP data. This includes legal information (if not already
     * included since the last reset), details about which settings have been enabled
     * and permission status information.
     * @return A JSONObject containing the metadata.
     */
    public JSONObject collectDiagnostics() {

        JSONObject object = new JSONObject();

        try {
            // The flag is set only after the legal entry was put. If the terms collection throws a
            // JSONException, the flag stays false and the next call tries again.
            if (!legalIncluded) {
                object.put("legal", TermsDiagnostics.INSTANCE.collectDiagnostics());
                legalIncluded = true;   // only included once until the flag is reset
            }

            object.put("accessibility", AccessibilityDiagnostics.INSTANCE.buildStatusJson());
            object.put("permission", PermissionDiagnostics.INSTANCE.collectDiagnostics());
            object.put("odvpn", VpnDiagnostics.INSTANCE.collectDiagnostics());
            object.put("androidBackgroundRunning", DeviceSettingsDiagnostics.INSTANCE
                    .collectDiagnostics());
            object.put("notifications", NotificationDiagnostics.INSTANCE
                    .buildNotificationStatusJson());
            object.put("accountMeter", AccountMeterDiagnostics.INSTANCE.collectDiagnostics());
            object.put("localService", LocalService.Companion.getServiceStatus());

            // Include some information about the state of the client application
            object.put("appState", PrivacyModeDiagnostics.INSTANCE.collectDiagnostics());
        } catch (JSONException e) {
            // The remaining keys are skipped, and the object is returned with whatever was added
            // so far, never null.
            ErrorLogger.INSTANCE.reportError("Error collecting diagnostic DGP data", e);
        }

        return object;
    }


    /***
     * Reset the legalIncluded flag, so that the terms and privacy are re-sent.
     */
    public void resetLegalIncluded() {
        legalIncluded = false;
    }
}
