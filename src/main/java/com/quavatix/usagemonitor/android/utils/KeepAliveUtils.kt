/*
 * Opens system settings screens and reports the permission states that govern background running.
 * Each show function builds an Intent and starts it from the given Activity, logging any exception
 * instead of throwing it. The battery screen first cancels its pending notification. The status
 * functions return FEATURE_NOT_ENABLED when DeviceSpecificSettings turns the feature off.
 * Otherwise they return PERMISSION_REQUIRED or PERMISSION_GRANTED from either InternalRulesWatcher
 * or the live PowerManager state. getAutoStartActivityDetails supplies a manufacturer table in the
 * shape that showEnableAutoStartSettings takes.
 */
package com.quavatix.usagemonitor.android.utils

import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.net.Uri
import android.os.Build
import android.os.PowerManager
import android.provider.Settings
import com.quavatix.usagemonitor.android.UMAutoStartActivityDetails
import com.quavatix.usagemonitor.android.UMSDK
import com.quavatix.usagemonitor.android.accessibility.mainprocess.InternalRulesWatcher
import com.quavatix.usagemonitor.android.core.DeviceEnvironment
import com.quavatix.usagemonitor.android.core.SDKCore
import com.quavatix.usagemonitor.android.init.ContextProvider
import com.quavatix.usagemonitor.android.settings.DeviceSpecificSettings

internal object KeepAliveUtils {
    /**
     * Opens the top-level Settings screen, which showEnableAutoStartSettings uses as its fallback.
     */
    internal fun showDeviceSettings(activity: Activity) {
        try {
            activity.startActivity(Intent(Settings.ACTION_SETTINGS))
        } catch (ex: Exception) {
            RMLog.logE("KeepAliveUtils.showDeviceSettings exception: ${ex.message}")
        }
    }

    fun showEnableAutoStartSettings(activity: Activity, activities: ArrayList<UMAutoStartActivityDetails>, fallbackToDeviceSettings: Boolean) {
        try {
            val intent = Intent()
            val manufacturer = Build.MANUFACTURER

            // Every entry whose manufacturer matches Build.MANUFACTURER, ignoring case, sets the
            // component, so the last match wins. With no match the Intent stays without a
            // component.
            for (actionDetails in activities) {
                if (actionDetails.manufacturer.equals(manufacturer, true)) {
                    intent.component = ComponentName(actionDetails.packageName, actionDetails.activityName)
                }
            }

            // The query confirms something can handle the Intent before it is started. From API 33
            // the flags must be wrapped in ResolveInfoFlags.
            val infos: List<ResolveInfo> = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                activity.packageManager.queryIntentActivities(intent, PackageManager.ResolveInfoFlags.of(PackageManager.MATCH_DEFAULT_ONLY.toLong()))
            } else {
                activity.packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY)
            }

            // An empty result opens general settings only when fallbackToDeviceSettings is true.
            // Otherwise nothing is shown.
            if (!infos.isEmpty()) {
                activity.startActivity(intent)
            } else {
                if (fallbackToDeviceSettings) {
                    showDeviceSettings(activity)
                }
            }
        } catch (ex: Exception) {
            RMLog.logE("KeepAliveUtils.showEnableAutoStartSettings exception: ${ex.message}")
        }
    }

    /**
     * Each entry holds a manufacturer, a package and an activity. Manufacturers are matched
     * ignoring case, so their mixed capitalisation does not matter.
     */
    internal fun getAutoStartActivityDetails(): ArrayList<UMAutoStartActivityDetails> {
        val activities = ArrayList<UMAutoStartActivityDetails>()
        activities.add(UMAutoStartActivityDetails("xiaomi", "com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity"))
        activities.add(UMAutoStartActivityDetails("oppo", "com.coloros.safecenter", "com.coloros.safecenter.permission.startup.StartupAppListActivity"))
        activities.add(UMAutoStartActivityDetails("vivo", "com.vivo.permissionmanager", "com.vivo.permissionmanager.activity.BgStartUpManagerActivity"))
        activities.add(UMAutoStartActivityDetails("Letv", "com.letv.android.letvsafe", "com.letv.android.letvsafe.AutobootManageActivity"))
        activities.add(UMAutoStartActivityDetails("Honor", "com.huawei.systemmanager", "com.huawei.systemmanager.optimize.process.ProtectActivity"))

        return activities
    }

    /**
     * Reads the live exemption state for this package. A missing PowerManager is treated as
     * exempt, so the battery status then reports PERMISSION_GRANTED.
     */
    fun isIgnoringBatteryOptimisations(): Boolean {
        val context = ContextProvider.getApplicationContext()
        val powerManager = context.getSystemService(Context.POWER_SERVICE) as PowerManager?
        return if (powerManager != null)
            powerManager.isIgnoringBatteryOptimizations(context.packageName)
        else
            true
    }

    internal fun showBatteryOptimisationSettings(activity: Activity) {
        // The notification is cancelled outside the try, so it goes away even if opening the
        // screen fails.
        val provider = SDKCore.getNotificationProvider()
        provider?.cancelBatteryOptimisationNotification(ContextProvider.getApplicationContext())
        try {
            val intent = Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS)
            activity.startActivity(intent)
        } catch (ex: Exception) {
            RMLog.logE("KeepAliveUtils.showBatteryOptimisationSettings exception: ${ex.message}")
        }
    }

    internal fun showAppDetailsSettings(activity: Activity) {
        try {
            // This will show the app details settings page
            val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
            // The package: URI selects which app's details page opens.
            val uri = Uri.parse("package:${DeviceEnvironment.packageName}")
            intent.data = uri
            activity.startActivity(intent)
        } catch (ex: Exception) {
            RMLog.logE("KeepAliveUtils.showAppDetailsSettings exception: ${ex.message}")
        }
    }

    internal fun getAutoStartPermissionStatus(): UMSDK.PermissionStatus {
        // Here the required-or-granted decision comes from InternalRulesWatcher, not from a system
        // query.
        return if (!DeviceSpecificSettings.promptForAutoStart()) {
            UMSDK.PermissionStatus.FEATURE_NOT_ENABLED
        } else if (InternalRulesWatcher.shouldShowCheckAutoStart()) {
            UMSDK.PermissionStatus.PERMISSION_REQUIRED
        } else {
            UMSDK.PermissionStatus.PERMISSION_GRANTED
        }
    }

    internal fun getBatteryOptimisationPermissionStatus(): UMSDK.PermissionStatus {
        // Unlike the other status checks, the granted state here comes from the live PowerManager
        // exemption.
        return if (!DeviceSpecificSettings.promptToIgnoreBatteryOptimisation()) {
                    UMSDK.PermissionStatus.FEATURE_NOT_ENABLED
                } else if (isIgnoringBatteryOptimisations()) {
                    // Actual user state sends permission to enabled
                    UMSDK.PermissionStatus.PERMISSION_GRANTED
                } else {
                    UMSDK.PermissionStatus.PERMISSION_REQUIRED
                }
    }

    internal fun getBackgroundPowerUsagePermissionStatus(): UMSDK.PermissionStatus {
        return when {
            // The exclusion flag is checked first. When both it and the prompt flag are set, the
            // result is FEATURE_NOT_ENABLED.
            DeviceSpecificSettings.excludeFromBackgroundPowerUsage() -> {
                UMSDK.PermissionStatus.FEATURE_NOT_ENABLED
            }
            // Compared with == true, so any result other than true falls through to
            // FEATURE_NOT_ENABLED.
            DeviceSpecificSettings.promptForBackgroundPowerUsage() == true -> {
                if (InternalRulesWatcher.shouldShowCheckBackgroundPowerUsage()) {
                    UMSDK.PermissionStatus.PERMISSION_REQUIRED
                } else {
                    UMSDK.PermissionStatus.PERMISSION_GRANTED
                }
            }
            else -> {
                UMSDK.PermissionStatus.FEATURE_NOT_ENABLED
            }
        }
    }

    internal fun getLockToRecentsPermissionStatus(): UMSDK.PermissionStatus {
        // A pending unlocked warning from InternalRulesWatcher means PERMISSION_REQUIRED.
        return if (!DeviceSpecificSettings.promptToLockToRecentsScreen()) {
            UMSDK.PermissionStatus.FEATURE_NOT_ENABLED
        } else if (InternalRulesWatcher.shouldShowUnlockedWarning()) {
            UMSDK.PermissionStatus.PERMISSION_REQUIRED
        } else {
            UMSDK.PermissionStatus.PERMISSION_GRANTED
        }
    }
}
