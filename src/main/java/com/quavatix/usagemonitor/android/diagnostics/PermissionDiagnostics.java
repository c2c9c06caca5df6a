/*
 * Builds a JSON array that describes each permission the SDK needs, with one name and status
 * object per entry. Each permission on the helper's required list is reported as disabled when
 * unsupported. Otherwise it is granted or denied according to the grant check against the
 * application context. A final entry for reporting installed apps takes its status from the SDK
 * itself. Every status string passes through statusName, so the three enum values map to the same
 * words throughout.
 */
package com.quavatix.usagemonitor.android.diagnostics;

import android.content.Context;

import com.quavatix.usagemonitor.android.UMSDK;
import com.quavatix.usagemonitor.android.init.ContextProvider;
import com.quavatix.usagemonitor.android.utils.PermissionUtils;

import kotlin.NoWhenBranchMatchedException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class PermissionDiagnostics {

    public static final PermissionDiagnostics INSTANCE = new PermissionDiagnostics();
    private PermissionDiagnostics() {
        // Prevent external construction
    }

    /**
     * Maps the three permission status values to their output words, and any other value throws
     * NoWhenBranchMatchedException. A null status fails at the switch with a NullPointerException.
     */
    private String statusName(UMSDK.PermissionStatus status) {
        switch (status) {
            case FEATURE_NOT_ENABLED:
                return "disabled";
            case PERMISSION_GRANTED:
                return "granted";
            case PERMISSION_REQUIRED:
                return "denied";
            default:
                throw new NoWhenBranchMatchedException();
        }
    }

    /**
     * Appends one object to the end of the array. The output order is therefore the order of the
     * required list, followed by the installed-apps entry.
     */
    private void addEntry(JSONArray jsonPermissions, String name, String status) throws
            JSONException {
        JSONObject jsonPermission = new JSONObject();
        jsonPermission.put("name", name);
        jsonPermission.put("status", status);
        jsonPermissions.put(jsonPermission);
    }

    public synchronized JSONArray collectDiagnostics() throws JSONException {
        JSONArray jsonPermissions = new JSONArray();
        // Fetched once and reused for every grant check in the loop.
        Context context = ContextProvider.Companion.getApplicationContext();

        String allRequiredPermissions[] = PermissionUtils.INSTANCE.getRequiredPermissions();
        for (String permission : allRequiredPermissions) {

            PermissionUtils permissionUtils = PermissionUtils.INSTANCE;

            // Record whether the permission is supported first, and if so, whether it
            // has been granted or denied.
            String permissionStatus;
            // Support is checked before grant, so an unsupported permission reports disabled
            // without a grant query. For example, a supported permission that has not been granted
            // yields denied.
            if (permissionUtils.isPermissionSupported(permission)) {
                if (permissionUtils.isPermissionGranted(context, permission)) {
                    permissionStatus = statusName(UMSDK.PermissionStatus.PERMISSION_GRANTED);
                } else {
                    permissionStatus = statusName(UMSDK.PermissionStatus.PERMISSION_REQUIRED);
                }
            } else {
                permissionStatus = statusName(UMSDK.PermissionStatus.FEATURE_NOT_ENABLED);
            }

            addEntry(jsonPermissions, permission, permissionStatus);
        }

        // Add the status of the permission for reporting installed apps, which is
        // controlled by the library, rather than the OS.
        String permissionStatus = statusName(UMSDK.getReportInstalledAppsPermissionStatus());
        // Added after the loop, so it is always the last element, even when the required list is
        // empty.
        addEntry(jsonPermissions, "quavatix.permission.REPORT_INSTALLED_APPS",
                permissionStatus);

        return jsonPermissions;
    }
}
