/*
 * Holds one row of the onboarding checklist: its text, its step kind, a completion state fixed at
 * construction, and a current flag. OnboardingSteps sets the current flag after building the list.
 */
package com.quavatix.usagemonitorlib.android.ui.onboarding

class OnboardingStepItem(
    val displayText: String,
    val step: OnboardingStep,
    private val completed: Boolean
) {
    /**
     * Defaults to false; OnboardingSteps sets it to true only on the first incomplete item of a
     * list.
     */
    private var current = false

    fun setCurrent(current: Boolean) {
        this.current = current
    }

    fun isCompleted(): Boolean {
        return completed
    }

    fun isCurrent(): Boolean {
        return current
    }

    enum class OnboardingStep {
        INSTALL_VPN,
        CERTIFICATE,
        USAGE_STATS,
        ACCESSIBILITY,
        DONE,
        PERMISSIONS,
        INSTALLED_APP_PERMISSION,
        BACKGROUND_RUNNING,
        BATTERY_OPTIMISATION,
        AUTO_START,
        LOCK_THE_APP,
        BACKGROUND_POWER_USAGE
    }
}
