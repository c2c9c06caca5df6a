/*
 * Tracks which onboarding phase the user is in and stores it in InternalSettings under
 * "currentOnboardingPhase", alongside one "needed" flag per phase. initPhasesIfNeeded must run
 * first: it works out each flag once, from whether OnboardingSteps reports any incomplete step,
 * and stores the first needed phase. After that, every other method reads only the stored flags
 * and phase, so live permission changes don't alter them while a phase is stored. advancePhase
 * moves forward through the enum order, skipping phases that aren't needed, and saves the result.
 * The index and count methods feed the numbered screen titles in OnboardingSteps.
 */
package com.quavatix.usagemonitorlib.android.ui.onboarding

import com.quavatix.usagemonitor.android.settings.InternalSettings
import com.quavatix.usagemonitorlib.android.ui.onboarding.OnboardingSteps.OnboardingPhase
import com.quavatix.usagemonitorlib.android.ui.utils.AppLogger

object OnboardingPhaseManager {
    @JvmField val instance = this

    fun initPhasesIfNeeded() {
        val currentPhaseStr = InternalSettings.getString("currentOnboardingPhase")
        // Flags are only computed when no phase is stored, so they stay frozen until that key is
        // cleared.
        if (currentPhaseStr.isNullOrEmpty()) {
            // A phase with no listed steps counts as not needed, because any on an empty list is
            // false.
            val dataCollectionNeeded = hasIncompleteSteps(OnboardingPhase.DataCollection)
            val permissionsNeeded = hasIncompleteSteps(OnboardingPhase.Permissions)
            val keepRunningNeeded = hasIncompleteSteps(OnboardingPhase.KeepRunning)

            val editor = InternalSettings.editor
            editor.set("onboardingDataCollectionPhaseNeeded", dataCollectionNeeded)
            editor.set("onboardingPermissionsPhaseNeeded", permissionsNeeded)
            editor.set("onboardingKeepRunningPhaseNeeded", keepRunningNeeded)

            // Store the first needed phase as the current phase, or Complete if none needed
            val firstPhase = when {
                dataCollectionNeeded -> OnboardingPhase.DataCollection
                permissionsNeeded -> OnboardingPhase.Permissions
                keepRunningNeeded -> OnboardingPhase.KeepRunning
                else -> OnboardingPhase.Complete
            }
            editor.set("currentOnboardingPhase", firstPhase.name)
            // All four keys are written in one commit, so the flags and the first phase are saved
            // together.
            editor.commit()
        }
    }

    fun getCurrentPhase(): OnboardingPhase {
        val phaseStr = InternalSettings.getString("currentOnboardingPhase")
        try {
            // A null, empty or unknown name makes valueOf throw; the phase then reads as Complete,
            // which is also what it reads before initPhasesIfNeeded has run.
            return OnboardingPhase.valueOf(phaseStr ?: "")
        } catch (e: IllegalArgumentException) {
            AppLogger.logError("Illegal onboarding phase: $phaseStr")
            return OnboardingPhase.Complete
        }
    }

    fun advancePhase(): OnboardingPhase {
        val currentPhase = getCurrentPhase()
        // Example: the current phase is DataCollection, Permissions isn't needed and KeepRunning
        // is. The next phase starts as Permissions, the loop skips it to KeepRunning, and
        // KeepRunning is stored. From KeepRunning or Complete the result is Complete.
        var nextPhase = when (currentPhase) {
            OnboardingPhase.DataCollection -> OnboardingPhase.Permissions
            OnboardingPhase.Permissions -> OnboardingPhase.KeepRunning
            else -> OnboardingPhase.Complete
        }

        // Skip phases that aren't needed
        while (!isPhaseNeeded(nextPhase) && nextPhase != OnboardingPhase.Complete) {
            nextPhase = when (nextPhase) {
                OnboardingPhase.DataCollection -> OnboardingPhase.Permissions
                OnboardingPhase.Permissions -> OnboardingPhase.KeepRunning
                else -> OnboardingPhase.Complete
            }
        }

        val editor = InternalSettings.editor
        editor.set("currentOnboardingPhase", nextPhase.name)
        editor.commit()
        return nextPhase
    }

    private fun isPhaseNeeded(phase: OnboardingPhase): Boolean {
        return when (phase) {
            OnboardingPhase.DataCollection ->
                InternalSettings.getBoolean("onboardingDataCollectionPhaseNeeded")
            OnboardingPhase.Permissions ->
                InternalSettings.getBoolean("onboardingPermissionsPhaseNeeded")
            OnboardingPhase.KeepRunning ->
                InternalSettings.getBoolean("onboardingKeepRunningPhaseNeeded")
            OnboardingPhase.Complete -> false
        }
    }

    fun getRemainingPhases(): List<OnboardingPhase> {
        val allNeededPhases = getNeededPhases()
        val currentPhase = getCurrentPhase()
        // The comparison uses enum declaration order. Example: if the needed phases are
        // DataCollection and KeepRunning and the current phase is DataCollection, the result is
        // just KeepRunning.
        return allNeededPhases.filter { it > currentPhase }
    }

    /**
     * Builds the list in fixed enum order, so list positions match the phase order.
     */
    private fun getNeededPhases(): List<OnboardingPhase> {
        val neededPhases = mutableListOf<OnboardingPhase>()
        if (isPhaseNeeded(OnboardingPhase.DataCollection)) {
            neededPhases.add(OnboardingPhase.DataCollection)
        }
        if (isPhaseNeeded(OnboardingPhase.Permissions)) {
            neededPhases.add(OnboardingPhase.Permissions)
        }
        if (isPhaseNeeded(OnboardingPhase.KeepRunning)) {
            neededPhases.add(OnboardingPhase.KeepRunning)
        }
        return neededPhases
    }

    private fun hasIncompleteSteps(phase: OnboardingPhase): Boolean {
        return OnboardingSteps.getStepsForPhase(phase).any { !it.isCompleted() }
    }

    fun getCurrentScreenTitle(): String {
        return OnboardingSteps.getScreenTitle(getCurrentPhase())
    }

    fun getPhaseIndex(phase: OnboardingPhase): Int {
        val neededPhases = getNeededPhases()
        // Gives -1 for a phase that isn't needed, and always for Complete.
        return neededPhases.indexOf(phase)
    }

    fun hasMultiplePhases(): Boolean {
        return getNeededPhases().size > 1
    }

    fun hasStoredPhase(): Boolean {
        val phaseStr = InternalSettings.getString("currentOnboardingPhase")
        return !phaseStr.isNullOrEmpty()
    }
}
