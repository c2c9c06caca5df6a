/*
 * Opens the usage-access settings screen and reports whether this app holds the usage-stats
 * app-op. The check runs only when the API level meets both Lollipop and a configured minimum and
 * a configured prompt flag is on. It then needs an activity that handles usage-access settings
 * before it asks AppOpsManager about this UID and package. Every path that skips the check returns
 * FEATURE_NOT_ENABLED.
 */
package com.quavatix.usagemonitor.android.utils

import android.app.Activity
import android.app.AppOpsManager
import android.content.Context
import android.content.Intent
import android.os.Build
import android.provider.Settings
import com.quavatix.usagemonitor.android.UMSDK
import com.quavatix.usagemonitor.android.core.SDKCore
import com.quavatix.usagemonitor.android.init.ContextProvider
import com.quavatix.usagemonitor.android.settings.PassiveSettings

internal object UsageStatsPermissionUtils {
    internal fun showUsageStatsPermissionActivity(activity: Activity) {
        // The notification is cancelled outside the try, so it goes away even if opening the
        // screen fails.
        val provider = SDKCore.getNotificationProvider()
        provider?.cancelUsageStatsPermissionNotification(ContextProvider.getApplicationContext())
        try {
            // This will show the usage access settings page
            val intent = Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS)
            activity.startActivity(intent)
        } catch (ex: Exception) {
            RMLog.logE("UsageStatsPermissionUtils.showUsageStatsPermissionActivity exception: ${ex.message}")
        }
    }

    internal fun getUsageStatsPermissionStatus(): UMSDK.PermissionStatus {
        // Example: with androidMinAPILevelForUsageStats at 26 on API 24, max(21, 26) = 26 fails
        // the check and the result is FEATURE_NOT_ENABLED.
        if (Build.VERSION.SDK_INT >= Math.max(Build.VERSION_CODES.LOLLIPOP, PassiveSettings.getInteger("androidMinAPILevelForUsageStats"))
            && PassiveSettings.getBoolean("androidPromptForUsageStatsPermission")) {
            // Check permission on device
            val usageIntent = Intent("android.settings.USAGE_ACCESS_SETTINGS")
            val pm = ContextProvider.getApplicationContext().packageManager
            // When no activity handles the usage-access Intent, the method skips the app-op check
            // and returns FEATURE_NOT_ENABLED.
            val activities = pm.resolveActivity(usageIntent, 0)
            if (activities != null) {
                val context = ContextProvider.getApplicationContext()
                val appOps = context.getSystemService(Context.APP_OPS_SERVICE) as AppOpsManager?

                val mode = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    // API 29 and above use unsafeCheckOpNoThrow, and older levels use
                    // checkOpNoThrow with the same arguments.
                    appOps?.unsafeCheckOpNoThrow(
                            AppOpsManager.OPSTR_GET_USAGE_STATS,
                            android.os.Process.myUid(),
                            context.packageName
                    )
                } else {
                    appOps?.checkOpNoThrow(
                            AppOpsManager.OPSTR_GET_USAGE_STATS,
                            android.os.Process.myUid(),
                            context.packageName
                    )
                }

                // A null AppOpsManager gives a null mode, which is not MODE_ALLOWED, so the result
                // is PERMISSION_REQUIRED. Ignored, errored and default modes give the same result.
                return if (mode == AppOpsManager.MODE_ALLOWED) {
                    UMSDK.PermissionStatus.PERMISSION_GRANTED
                } else {
                    UMSDK.PermissionStatus.PERMISSION_REQUIRED
                }
            }
            return UMSDK.PermissionStatus.FEATURE_NOT_ENABLED
        }
        return UMSDK.PermissionStatus.FEATURE_NOT_ENABLED
    }
}
