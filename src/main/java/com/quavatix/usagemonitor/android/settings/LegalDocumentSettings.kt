/*
 * Settings store with no default keys: createDefaults commits an empty batch, which erases all
 * stored values only when clear is true, and change notifications do nothing.
 */
package com.quavatix.usagemonitor.android.settings

object LegalDocumentSettings : BaseSettings("LegalDocumentSettings") {

    init {
        createDefaults(false)
    }

    override fun createDefaults(clear: Boolean) {
        val batch = SettingsBatch(persistentStore)
        if (clear) {
            batch.clearAll()
        }
        batch.commit()
    }

    override fun postSettingsChangedEvent(keysAffected: Set<String>) {
    }
}
