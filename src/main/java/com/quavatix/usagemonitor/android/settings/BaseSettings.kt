/*
 * Wraps one named persistent store, obtained from PersistentStoreImpl.getInstance with the
 * application context, and gives subclasses typed reads, an editor, a sorted dump and an observer
 * list. Subclasses supply createDefaults and postSettingsChangedEvent, which resetToDefaults calls
 * in that order. The observer list is guarded by the instance lock, while reads go straight to the
 * store.
 */
package com.quavatix.usagemonitor.android.settings

import com.quavatix.usagemonitor.android.init.ContextProvider
import java.util.TreeMap

abstract class BaseSettings(storeName: String) {
    internal val persistentStore: PersistentStoreImpl =
            PersistentStoreImpl.getInstance(
                    ContextProvider.getApplicationContext(),
                    storeName
            )
    /**
     * Accepts any object, null included, and keeps duplicates, so adding one observer twice leaves
     * a copy after a single remove.
     */
    private val observers: ArrayList<Any?> = ArrayList()

    @Synchronized
    fun addObserver(observer: Any?) {
        observers.add(observer)
    }

    fun exists(key: String): Boolean {
        return persistentStore.containsKey(key)
    }

    fun getBoolean(key: String): Boolean {
        return persistentStore.getBoolean(key)
    }

    val editor: UMSettingsEditor
        get() = UMSettingsEditor(this, persistentStore)

    fun getInteger(key: String): Int {
        return persistentStore.getInteger(key)
    }

    internal val keySet: Set<String>
        get() = persistentStore.getKeys()

    fun getLong(key: String): Long {
        return persistentStore.getLong(key)
    }

    @Synchronized
    protected fun getObservers(): ArrayList<Any?> {
        // Returns a copy, so callers can walk the observers without holding the lock while others
        // add or remove.
        return ArrayList(observers)
    }

    /*
         Returns all settings in the given store into a sorted map of key=>value
     */
    internal val sortedSettings: TreeMap<String, String?>
        get() {
            // The TreeMap orders keys by natural String order, so stored keys b and a come out as
            // a then b; each value is read back through getString.
            val keys: Set<String> = persistentStore.getKeys()
            val result: TreeMap<String, String?> = TreeMap()
            for (key in keys) {
                result[key] = getString(key)
            }
            return result
        }

    fun getString(key: String): String? {
        return persistentStore.getString(key)
    }


    /*
     * Observer support:
     */
    @Synchronized
    fun removeObserver(observer: Any?) {
        observers.remove(observer)
    }

    fun resetToDefaults() {
        // Keys are read before createDefaults runs so the event names every key the store held
        // before the reset.
        val changedKeys = persistentStore.getKeys()
        createDefaults(true)
        postSettingsChangedEvent(changedKeys)
    }

    internal abstract fun postSettingsChangedEvent(keysAffected: Set<String>)
    internal abstract fun createDefaults(replaceExisting: Boolean)

    companion object {
        const val INTERNAL_SETTINGS_STORE_NAME: String = "InternalSettings"
        const val PERSISTENT_SETTINGS_STORE_NAME: String = "UMSettings"
        const val PERMISSION_DENIED_SETTINGS_STORE_NAME: String = "PermissionDeniedSettings"
        const val TIME_CORRECTION_SETTINGS_STORE_NAME: String = "TimeCorrectionSettings"
        const val DIAGNOSTIC_SETTINGS_STORE_NAME: String = "DiagnosticSettings"
        const val USER_SETTINGS_STORE_NAME: String = "UserSettings"
        const val LEGAL_DOCUMENT_SETTINGS_STORE_NAME: String = "LegalDocumentSettings"

        // Stops at the first element of set1 found in set2, and gives false when either set is
        // empty.
        fun containsAny(set1: Set<String>, set2: Set<String>): Boolean {
            for (word in set1) {
                if (set2.contains(word)) {
                    return true
                }
            }
            return false
        }
    }
}
