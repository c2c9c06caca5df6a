/*
 * Takes a snapshot of the settings that affect background running and returns it as a JSON object.
 * Seven entries come from the shared device-specific settings and one comes from the keep-alive
 * helper. Each entry goes under a fixed key. Every call builds a fresh object, and nothing is
 * cached between calls.
 */
package com.quavatix.usagemonitor.android.diagnostics;

import com.quavatix.usagemonitor.android.settings.DeviceSpecificSettings;
import com.quavatix.usagemonitor.android.utils.KeepAliveUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class tracking the status of Android-specific device settings, that might affect the
 * background running of the SDK.
 */
public final class DeviceSettingsDiagnostics {

    public static final DeviceSettingsDiagnostics INSTANCE = new DeviceSettingsDiagnostics();

    private DeviceSettingsDiagnostics() {
        // Prevent external construction
    }

    /**
     * Collects any relevant device settings requiring configuration for running in the background.
     * @return A JSONObject with the info.
     */
    public synchronized JSONObject collectDiagnostics()  throws JSONException {
        // The method is synchronized on the singleton, so concurrent callers build their objects
        // one at a time. A JSONException from any put goes to the caller, and no partial object is
        // returned.
        JSONObject jsonBackgroundRunningSettings = new JSONObject();

        DeviceSpecificSettings deviceSettings = DeviceSpecificSettings.INSTANCE;

        jsonBackgroundRunningSettings.put("showSwipeAwayWarningEnabled",
                deviceSettings.showSwipeAwayWarningEnabled());
        jsonBackgroundRunningSettings.put("excludeFromRecentsEnabled",
                deviceSettings.excludeFromRecentsEnabled());
        // Here and in several puts below, the key adds an Enabled suffix that the getter name
        // lacks. The key, not the getter name, is what appears in the output.
        jsonBackgroundRunningSettings.put("promptToLockToRecentsScreenEnabled",
                deviceSettings.promptToLockToRecentsScreen());
        jsonBackgroundRunningSettings.put("promptToIgnoreBatteryOptimisationEnabled",
                deviceSettings.promptToIgnoreBatteryOptimisation());
        jsonBackgroundRunningSettings.put("requireBatteryOptimisationDuringOnboardingEnabled",
                deviceSettings.requireBatteryOptimisationDuringOnboarding());
        // This is the only value that comes from the keep-alive helper instead of the
        // device-specific settings. Its key calls optimisation disabled what the helper calls
        // ignoring optimisations.
        jsonBackgroundRunningSettings.put("batteryOptimisationDisabled",
                KeepAliveUtils.INSTANCE.isIgnoringBatteryOptimisations());
        jsonBackgroundRunningSettings.put("excludeFromBackgroundPowerUsageEnabled",
                deviceSettings.excludeFromBackgroundPowerUsage());
        jsonBackgroundRunningSettings.put("promptForBackgroundPowerUsageEnabled",
                deviceSettings.promptForBackgroundPowerUsage());

        return jsonBackgroundRunningSettings;
    }
}
