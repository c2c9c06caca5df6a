package com.quavatix.usagemonitorlib.android.ui.cards

import com.quavatix.usagemonitor.android.UMSDK
import com.quavatix.usagemonitor.android.UMSDK.PermissionStatus
import com.quavatix.usagemonitor.android.accessibility.mainprocess.InternalRulesWatcher
import com.quavatix.usagemonitor.android.core.SDKFacade
import com.quavatix.usagemonitor.android.init.ContextProvider
import com.quavatix.usagemonitor.android.settings.DeviceSpecificSettings
import com.quavatix.usagemonitor.android.settings.InternalSettings
import com.quavatix.usagemonitor.android.settings.PassiveSettings
import com.quavatix.usagemonitor.android.utils.VirtualClock

/** The one status card of a registered, onboarded app: the first thing that needs the user, or that all is well. */
object StatusCardFactory {
    fun selectCard(): Card {
        return when {
            SDKFacade.guestModeActive -> GuestModeCard()
            UMSDK.getRemainingDurationInPrivacyMode() > 0 -> PrivacyModeActiveCard()
            SDKFacade.havePermissionsToPromptFor(ContextProvider.getApplicationContext()) -> AndroidPermissionsCard()
            UMSDK.getUsageStatsPermissionStatus() == PermissionStatus.PERMISSION_REQUIRED -> UsageStatsCard()
            UMSDK.getAccessibilityPermissionStatus() == PermissionStatus.PERMISSION_REQUIRED -> AccessibilityPermissionCard()
            SDKFacade.getReportInstalledAppsPermissionStatus() == PermissionStatus.PERMISSION_REQUIRED -> InstalledAppPermissionCard()
            DeviceSpecificSettings.requireBatteryOptimisationDuringOnboarding() && !SDKFacade.deviceIsIgnoringBatteryOptimisations() ->
                BatteryOptimisationCard()
            PassiveSettings.getBoolean("androidOnboardingRequireAutoStart") && DeviceSpecificSettings.promptForAutoStart() &&
                InternalRulesWatcher.shouldShowCheckAutoStart() -> AutostartCard()
            PassiveSettings.getBoolean("androidOnboardingRequireBackgroundPowerUsage") && DeviceSpecificSettings.promptForBackgroundPowerUsage() &&
                !DeviceSpecificSettings.excludeFromBackgroundPowerUsage() && InternalRulesWatcher.shouldShowCheckBackgroundPowerUsage() ->
                BackgroundPowerUsageCard()
            PassiveSettings.getBoolean("androidOnboardingRequireLockTheApp") && DeviceSpecificSettings.promptToLockToRecentsScreen() &&
                !DeviceSpecificSettings.excludeFromRecentsEnabled() && InternalRulesWatcher.shouldShowUnlockedWarning() -> RecentAppsCard()
            InternalSettings.getBoolean(InternalSettings.InternalKeys.INTERNAL_BOOL_APP_UPDATE_AVAILABLE) &&
                PassiveSettings.getBoolean(PassiveSettings.PassiveKeys.BOOL_SHOW_APP_UPGRADE_AVAILABLE) -> AppUpdateCard()
            uploadOverdue() -> NetworkIssueCard()
            else -> ConfiguredCard()
        }
    }

    /** The last upload is more than two upload intervals ago, on the virtual clock that upload times are kept in. */
    private fun uploadOverdue(): Boolean {
        val lastUpload = UMSDK.getLastUploadTime()
        val interval = PassiveSettings.getInteger(PassiveSettings.PassiveKeys.INT_DGP_UPLOAD_INTERVAL) * 1000L
        return lastUpload > 0 && VirtualClock.getCurrentVirtualTime() - lastUpload > 2 * interval
    }
}
