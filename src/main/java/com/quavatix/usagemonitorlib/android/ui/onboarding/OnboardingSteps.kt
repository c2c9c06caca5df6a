/*
 * Builds the checklist of steps for each onboarding phase, and the screen title for a phase.
 * getStepsForPhase reads each step's status when it is called, from the SDK or from settings.
 * addStep leaves out steps whose feature isn't enabled, and marks a step completed when it is
 * granted or when its "declined" flag is set. Then the first incomplete step is marked current.
 * The status helpers check settings in a fixed order of priority. OnboardingPhaseManager uses
 * these lists to decide which phases are needed, and getScreenTitle calls back into it for phase
 * numbering.
 */
package com.quavatix.usagemonitorlib.android.ui.onboarding

import com.quavatix.usagemonitor.android.UMSDK
import com.quavatix.usagemonitor.android.core.SDKFacade
import com.quavatix.usagemonitor.android.init.ContextProvider
import com.quavatix.usagemonitor.android.settings.DeviceSpecificSettings
import com.quavatix.usagemonitor.android.settings.InternalSettings
import com.quavatix.usagemonitor.android.settings.PassiveSettings
import com.quavatix.usagemonitor.androidui.R
import com.quavatix.usagemonitorlib.android.ui.utils.StringResolver

object OnboardingSteps {
    /**
     * Declaration order matters: OnboardingPhaseManager compares phases with > and advances
     * through them in this order.
     */
    enum class OnboardingPhase {
        DataCollection,
        Permissions,
        KeepRunning,
        Complete
    }

    /**
     * Returns a new list on each call. The order of the addStep calls is the display order, so it
     * also sets the numbers the adapter shows.
     */
    fun getStepsForPhase(phase: OnboardingPhase): ArrayList<OnboardingStepItem> {
        val steps = ArrayList<OnboardingStepItem>()

        when (phase) {
            OnboardingPhase.DataCollection -> {
                addStep(steps, StringResolver.resolve(R.string.onboarding_step_accessibility), 
                    OnboardingStepItem.OnboardingStep.ACCESSIBILITY, 
                    UMSDK.getAccessibilityPermissionStatus(), 
                    "onboardingUserDeclinedAccessibilityStep")
                addStep(steps, StringResolver.resolve(R.string.onboarding_step_vpn), 
                    OnboardingStepItem.OnboardingStep.INSTALL_VPN, 
                    UMSDK.getVPNPermissionStatus(), 
                    "onboardingUserDeclinedInstallVpnStep")
                addStep(steps, StringResolver.resolve(R.string.onboarding_step_certificate), 
                    OnboardingStepItem.OnboardingStep.CERTIFICATE, 
                    UMSDK.getCertificatePermissionStatus(), 
                    "onboardingUserDeclinedCertificateStep")
                addStep(steps, StringResolver.resolve(R.string.onboarding_step_usage_stats), 
                    OnboardingStepItem.OnboardingStep.USAGE_STATS, 
                    UMSDK.getUsageStatsPermissionStatus(), 
                    "onboardingUserDeclinedUsageStatsStep")
            }
            OnboardingPhase.Permissions -> {
                addStep(steps, StringResolver.resolve(R.string.onboarding_step_permissions), 
                    OnboardingStepItem.OnboardingStep.PERMISSIONS, 
                    getPermissionsStatus(), 
                    "onboardingUserDeclinedAndroidPermissionsStep")
                addStep(steps, StringResolver.resolve(R.string.onboarding_step_installed_apps_permission), 
                    OnboardingStepItem.OnboardingStep.INSTALLED_APP_PERMISSION, 
                    SDKFacade.getReportInstalledAppsPermissionStatus(), 
                    "onboardingUserDeclinedReportInstalledAppsStep")
            }
            OnboardingPhase.KeepRunning -> {
                addStep(
                    steps,
                    StringResolver.resolve(R.string.onboarding_step_allow_background_running),
                    OnboardingStepItem.OnboardingStep.BACKGROUND_RUNNING,
                    getBackgroundRunningStatus(),
                    "onboardingUserDeclinedBackgroundRunningStep"
                )
                addStep(steps, StringResolver.resolve(R.string.onboarding_step_disable_battery_optimisation),
                    OnboardingStepItem.OnboardingStep.BATTERY_OPTIMISATION,
                    getBatteryOptimisationStatus(),
                    "onboardingUserDeclinedBatteryOptimisationStep"
                )
                addStep(
                    steps,
                    StringResolver.resolve(R.string.onboarding_step_enable_auto_start),
                    OnboardingStepItem.OnboardingStep.AUTO_START,
                    getAutoStartStatus(),
                    "onboardingUserDeclinedAutoStartStep"
                )
                addStep(
                    steps,
                    StringResolver.resolve(R.string.onboarding_step_lock_the_app),
                    OnboardingStepItem.OnboardingStep.LOCK_THE_APP,
                    getLockTheAppStatus(),
                    "onboardingUserDeclinedLockTheAppStep"
                )
                addStep(
                    steps,
                    StringResolver.resolve(R.string.onboarding_step_background_power_usage),
                    OnboardingStepItem.OnboardingStep.BACKGROUND_POWER_USAGE,
                    getBackgroundPowerUsageStatus(),
                    "onboardingUserDeclinedBackgroundPowerUsageStep"
                )
            }
            // The empty list means Complete never has incomplete steps, so it never counts as
            // needed.
            OnboardingPhase.Complete -> {
                // No steps for complete phase
            }
        }

        // Mark first incomplete step as current
        val firstIncomplete = steps.firstOrNull { !it.isCompleted() }
        // At most one item is current; when every step is complete, none is.
        firstIncomplete?.setCurrent(true)

        return steps
    }

    private fun addStep(
        steps: ArrayList<OnboardingStepItem>,
        displayText: String,
        step: OnboardingStepItem.OnboardingStep,
        permissionStatus: UMSDK.PermissionStatus,
        declinedSetting: String?
    ) {
        // A null key counts as not declined.
        val userDeclined = declinedSetting?.let { InternalSettings.getBoolean(it) } ?: false
        // Steps that aren't enabled are left out entirely, so they affect neither the numbering
        // nor whether the phase is needed.
        if (permissionStatus == UMSDK.PermissionStatus.FEATURE_NOT_ENABLED) {
            return
        }
        // Example: a status of PERMISSION_REQUIRED with the declined flag set gives completed =
        // true, so the step shows as done and doesn't make its phase needed.
        val completed = permissionStatus == UMSDK.PermissionStatus.PERMISSION_GRANTED || userDeclined
        steps.add(OnboardingStepItem(displayText, step, completed))
    }

    private fun getPermissionsStatus(): UMSDK.PermissionStatus {
        // Reports REQUIRED while any permission is still left to prompt for, and GRANTED
        // otherwise.
        return if (SDKFacade.havePermissionsToPromptFor(ContextProvider.applicationContext)) {
            UMSDK.PermissionStatus.PERMISSION_REQUIRED
        } else {
            UMSDK.PermissionStatus.PERMISSION_GRANTED
        }
    }

    private fun getBackgroundRunningStatus(): UMSDK.PermissionStatus {
        // The step is shown only if both the passive setting and the device-specific check allow
        // it. After that, the "attempted" flag counts as granted; the system state itself isn't
        // checked here.
        return if (!PassiveSettings.getBoolean("androidOnboardingRequireBackgroundRunning")) {
            UMSDK.PermissionStatus.FEATURE_NOT_ENABLED
        } else if (!DeviceSpecificSettings.promptForBackgroundRunning()) {
            UMSDK.PermissionStatus.FEATURE_NOT_ENABLED
        } else if (InternalSettings.getBoolean("onboardingAttemptedBackgroundRunningStep")) {
            UMSDK.PermissionStatus.PERMISSION_GRANTED
        } else {
            UMSDK.PermissionStatus.PERMISSION_REQUIRED
        }
    }

    private fun getBatteryOptimisationStatus(): UMSDK.PermissionStatus {
        // The actual battery-optimisation exemption is checked first, and only then the
        // "attempted" flag; either one counts as granted.
        return if (!DeviceSpecificSettings.requireBatteryOptimisationDuringOnboarding()) {
            UMSDK.PermissionStatus.FEATURE_NOT_ENABLED
        } else if (SDKFacade.deviceIsIgnoringBatteryOptimisations()) {
            UMSDK.PermissionStatus.PERMISSION_GRANTED
        } else if (InternalSettings.getBoolean("onboardingAttemptedDisableBatteryOptimisationStep")) {
            UMSDK.PermissionStatus.PERMISSION_GRANTED
        } else {
            UMSDK.PermissionStatus.PERMISSION_REQUIRED
        }
    }

    private fun getAutoStartStatus(): UMSDK.PermissionStatus {
        // Follows the same pattern as background running: two gates must allow the step, then an
        // earlier attempt counts as granted.
        return if (!PassiveSettings.getBoolean("androidOnboardingRequireAutoStart")) {
            UMSDK.PermissionStatus.FEATURE_NOT_ENABLED
        } else if (!DeviceSpecificSettings.promptForAutoStart()) {
            UMSDK.PermissionStatus.FEATURE_NOT_ENABLED
        } else if (InternalSettings.getBoolean("onboardingAttemptedAutoStartStep")) {
            UMSDK.PermissionStatus.PERMISSION_GRANTED
        } else {
            UMSDK.PermissionStatus.PERMISSION_REQUIRED
        }
    }

    private fun getLockTheAppStatus(): UMSDK.PermissionStatus {
        // Three gates apply here. If excludeFromRecentsEnabled returns true, the step is hidden
        // even when prompting is on.
        return if (!PassiveSettings.getBoolean("androidOnboardingRequireLockTheApp")) {
            UMSDK.PermissionStatus.FEATURE_NOT_ENABLED
        } else if (!DeviceSpecificSettings.promptToLockToRecentsScreen()) {
            UMSDK.PermissionStatus.FEATURE_NOT_ENABLED
        } else if (DeviceSpecificSettings.excludeFromRecentsEnabled()) {
            UMSDK.PermissionStatus.FEATURE_NOT_ENABLED
        } else if (InternalSettings.getBoolean("onboardingAttemptedLockTheAppStep")) {
            UMSDK.PermissionStatus.PERMISSION_GRANTED
        } else {
            UMSDK.PermissionStatus.PERMISSION_REQUIRED
        }
    }

    private fun getBackgroundPowerUsageStatus(): UMSDK.PermissionStatus {
        // The exclusion check and the prompt check both lead to FEATURE_NOT_ENABLED, so their
        // order changes only which call runs first.
        return if (!PassiveSettings.getBoolean("androidOnboardingRequireBackgroundPowerUsage")) {
            UMSDK.PermissionStatus.FEATURE_NOT_ENABLED
        } else if (DeviceSpecificSettings.excludeFromBackgroundPowerUsage()) {
            UMSDK.PermissionStatus.FEATURE_NOT_ENABLED
        } else if (!DeviceSpecificSettings.promptForBackgroundPowerUsage()) {
            UMSDK.PermissionStatus.FEATURE_NOT_ENABLED
        } else if (InternalSettings.getBoolean("onboardingAttemptedBackgroundPowerUsageStep")) {
            UMSDK.PermissionStatus.PERMISSION_GRANTED
        } else {
            UMSDK.PermissionStatus.PERMISSION_REQUIRED
        }
    }

    /**
     * Example: the needed phases are DataCollection and KeepRunning, and the phase is KeepRunning.
     * Its index is 1, so the title is the phase-two label, then " - ", then the keep-running
     * title. If only one phase is needed, no number is added.
     */
    fun getScreenTitle(phase: OnboardingPhase): String {
        // For Complete phase, just return app name
        if (phase == OnboardingPhase.Complete) {
            return StringResolver.resolve(R.string.app_name)
        }
        // If there are multiple phases, prefix the phase number title
        return if (OnboardingPhaseManager.hasMultiplePhases()) {
            val phaseNumber = getPhaseNumberTitle(phase)
            val title = getPhaseTitle(phase)
            phaseNumber + " - " + title
        } else {
            // If only one phase, just return the title
            getPhaseTitle(phase)
        }
    }

    private fun getPhaseNumberTitle(phase: OnboardingPhase): String {
        val index = OnboardingPhaseManager.getPhaseIndex(phase)
        // An index of -1, which means the phase isn't needed, or an index above 2 gives an empty
        // number. The title then begins with " - ".
        return when (index) {
            0 -> StringResolver.resolve(R.string.onboarding_phase_title_one)
            1 -> StringResolver.resolve(R.string.onboarding_phase_title_two)
            2 -> StringResolver.resolve(R.string.onboarding_phase_title_three)
            else -> ""
        }
    }

    private fun getPhaseTitle(phase: OnboardingPhase): String {
        return when (phase) {
            OnboardingPhase.DataCollection -> StringResolver.resolve(R.string.onboarding_phase_title_data_collection)
            OnboardingPhase.Permissions -> StringResolver.resolve(R.string.onboarding_phase_title_permissions)
            OnboardingPhase.KeepRunning -> StringResolver.resolve(R.string.onboarding_phase_title_keep_running)
            // getScreenTitle handles Complete before calling this, so this empty branch only
            // satisfies the exhaustive when.
            OnboardingPhase.Complete -> ""
        }
    }
}
