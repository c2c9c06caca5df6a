package com.quavatix.usagemonitor.android.accessibility.mainprocess

/**
 * Keeps, in the main process, what the accessibility rules found on the device's settings screens: whether
 * auto-start is on, whether background power use is allowed, whether the app is locked in Recents. The
 * accessibility service that would report them is not part of this program, so nothing is detected and
 * each check asks the user.
 */
object InternalRulesWatcher {
    const val backgroundPowerUsageRuleNamePrefix = "backgroundPowerUsage"
    const val autostartRuleNamePrefix = "autostart"
    const val recentsLockRuleNamePrefix = "recentsLock"

    var mAutostartStateDetected = false
    var mAutostartState = false
    var mBackgroundPowerUsageStateDetected = false
    var mBackgroundPowerUsageState = false

    /** Whether the app is locked in Recents: null while no rule has seen the Recents screen. */
    var unlockedState: Boolean? = null

    fun shouldShowCheckAutoStart(): Boolean = !mAutostartStateDetected || !mAutostartState

    fun shouldShowCheckBackgroundPowerUsage(): Boolean = !mBackgroundPowerUsageStateDetected || !mBackgroundPowerUsageState

    fun shouldShowUnlockedWarning(): Boolean = unlockedState != false
}
