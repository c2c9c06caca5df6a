/*
 * Buffers writes for a BaseSettings, dropping values equal to the ones already stored. It then
 * commits them through a StoreEditor and notifies listeners only when some key changed.
 */
package com.quavatix.accountmeter.sdk.internal.settings

class SettingsEditor(private val settings: BaseSettings, store: PersistentStore) {
    private val editor: StoreEditor = StoreEditor(store)
    private val changedKeys = HashSet<String>()

    fun putString(key: String, value: String) {
        val existingValue = settings.store.getString(key)
        if (existingValue == null || existingValue != value) {
            changedKeys.add(key)
            editor.putString(key, value)
        }
    }

    fun putLong(key: String, value: Long) {
        // A missing or unparsable value reads as -1, so putLong(key, -1) on a missing key is
        // treated as unchanged.
        if (settings.store.getLong(key) != value) {
            changedKeys.add(key)
            editor.putString(key, value.toString())
        }
    }

    fun apply() {
        if (changedKeys.size > 0) {
            editor.apply()
            settings.notifyKeysChanged(changedKeys)
        }
    }

}
