/*
 * Settings store whose defaults step adds no keys; it commits an empty batch, which wipes every
 * stored value when clear is true, and posts no change events.
 */
package com.quavatix.usagemonitor.android.settings

object DiagnosticSettings: BaseSettings( "DiagnosticSettings") {
  init {
    createDefaults(false)
  }

  override fun createDefaults(clear: Boolean) {
    SettingsBatch(persistentStore).also { batch ->
      if (clear) batch.clearAll()
      batch.commit()
    }
  }

  override fun postSettingsChangedEvent(keysAffected: Set<String>) {
  }
}
