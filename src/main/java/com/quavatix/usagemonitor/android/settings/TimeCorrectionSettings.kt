package com.quavatix.usagemonitor.android.settings

object TimeCorrectionSettings : BaseSettings("TimeCorrectionSettings") {

    init {
        createDefaults(false)
    }

    override fun createDefaults(clear: Boolean) {
        val batch = SettingsBatch(persistentStore)
        if (clear) {
            batch.clearAll()
        }
        // Seeds three integer counters to 0 only when the store lacks them. Every observer is cast
        // to SetConsumer and handed the set of changed keys.
        batch.putIntIfAbsent("bootDateTime", 0)
        batch.putIntIfAbsent("clockDrift", 0)
        batch.putIntIfAbsent("globalEventCounter", 0)
        batch.commit()
    }

    override fun postSettingsChangedEvent(keysAffected: Set<String>) {
        getObservers().forEach { (it as SetConsumer).accept(keysAffected) }
    }
}
