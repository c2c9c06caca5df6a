package com.quavatix.accountmeter.sdk.internal.settings

/** Told which keys of a settings store have changed. */
interface SettingsListener {
    /**
     * Runs on the thread that changed the settings.
     */
    fun onSettingsChanged(keys: Set<String>)
}
