package com.quavatix.usagemonitorlib.android.ui.onboarding

/** The onboarding step that last sent the user to a system settings screen. */
object OnboardingFlow {
    enum class OnboardingStep { UsageStats, Accessibility, IgnoreBatteryOptimisations }

    var pendingStep: OnboardingStep? = null
        private set

    fun recordStep(step: OnboardingStep) {
        pendingStep = step
    }
}
