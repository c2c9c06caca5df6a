/*
 * Works out the installed-apps permission status from stored settings through a shared singleton.
 */
package com.quavatix.usagemonitor.android.utils;

import com.quavatix.usagemonitor.android.UMSDK;
import com.quavatix.usagemonitor.android.settings.BaseSettings;
import com.quavatix.usagemonitor.android.settings.InternalSettings;
import com.quavatix.usagemonitor.android.settings.PassiveSettings;

public final class InstalledAppsPermission {
    public static final InstalledAppsPermission instance = new InstalledAppsPermission();

    public final UMSDK.PermissionStatus getPermissionStatus() {
        BaseSettings settings = PassiveSettings.INSTANCE;
        // Both flags must be true. If either is false the result is FEATURE_NOT_ENABLED, and the
        // grant flag is never read.
        if (!settings.getBoolean("androidAppReportInstalledApps") || !settings.getBoolean("enableMonitor_app")) {
            return UMSDK.PermissionStatus.FEATURE_NOT_ENABLED;
        }
        // The internal grant flag alone decides between granted and required.
        return InternalSettings.INSTANCE.getBoolean("onboardingReportInstalledAppsPermissionGranted") ? UMSDK.PermissionStatus.PERMISSION_GRANTED : UMSDK.PermissionStatus.PERMISSION_REQUIRED;
    }

    private InstalledAppsPermission() {
    }
}
