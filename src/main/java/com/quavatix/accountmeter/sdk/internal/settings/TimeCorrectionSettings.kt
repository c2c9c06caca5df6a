/*
 * A singleton settings object backed by the rushsdk_TimeCorrectionSettings store. It seeds
 * bootDateTime, clockDrift and globalEventCounter with 0 when the store lacks them.
 */
package com.quavatix.accountmeter.sdk.internal.settings


object TimeCorrectionSettings : BaseSettings("rushsdk_TimeCorrectionSettings")  {
    init {
        applyDefaults(false)
    }

    override fun notifyKeysChanged(keysAffected: Set<String>) {
        val currentListeners = synchronized(this) { ArrayList(listeners) }
        for (listener in currentListeners) {
            // Registered listeners do not support this notification
            throw ClassCastException()
        }
    }

    override fun applyDefaults(reset: Boolean) {
        val editor = StoreEditor(store)
        // On reset the editor clears the whole store, so the three keys are rewritten as 0 and
        // every other key is dropped.
        if (reset) {
            editor.modifications.clear()
            editor.existingKeys.clear()
            editor.clearAll = true
        }
        editor.putIntIfAbsent("bootDateTime", 0)

        editor.putIntIfAbsent("clockDrift", 0)

        editor.putIntIfAbsent("globalEventCounter", 0)
        editor.apply()
    }
}
