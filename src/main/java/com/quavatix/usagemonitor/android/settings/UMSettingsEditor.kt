package com.quavatix.usagemonitor.android.settings

/** Editor which batches settings updates and notifies observers of the changed keys on commit */
class UMSettingsEditor internal constructor(private val mSettings: BaseSettings, store: PersistentStoreImpl) {
    /**
     * Writes are staged in the batch. changedKeys records only keys whose value actually differs,
     * and that set is what observers receive.
     */
    private val editor = SettingsBatch(store)
    private val changedKeys = HashSet<String>()

    fun commit() {
        // With no real change, neither the store write nor the observer notification happens.
        if (changedKeys.size > 0) {
            editor.commit()
            mSettings.postSettingsChangedEvent(changedKeys)
        }
    }

    fun remove(key: String) {
        // Removing an absent key is a no-op, so it never triggers a notification.
        if (mSettings.exists(key)) {
            changedKeys.add(key)
            editor.putNull(key)
        }
    }

    operator fun set(key: String, value: Boolean) {
        // Only mark the key as changed when the value differs
        if (mSettings.getBoolean(key) != value) {
            changedKeys.add(key)
            editor.putBoolean(key, value)
        }
    }

    operator fun set(key: String, value: Int) {
        // Only mark the key as changed when the value differs
        if (mSettings.getInteger(key) != value) {
            changedKeys.add(key)
            editor.putInt(key, value)
        }
    }

    operator fun set(key: String, value: Long) {
        // Only mark the key as changed when the value differs
        if (mSettings.getLong(key) != value) {
            changedKeys.add(key)
            editor.putLong(key, value)
        }
    }

    operator fun set(key: String, value: String) {
        // Only mark the key as changed when the value differs
        val cur = mSettings.getString(key)
        // A missing current value always counts as a change, so the key is written even when the
        // new value is empty.
        if (cur == null || cur != value) {
            changedKeys.add(key)
            editor.putString(key, value)
        }
    }
}
