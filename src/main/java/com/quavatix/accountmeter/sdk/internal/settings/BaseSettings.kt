/*
 * Wraps a named PersistentStore, taken from the store factory at construction, and exposes typed
 * reads and an editor on it. Subclasses decide the default values and how listeners learn which
 * keys changed.
 */
package com.quavatix.accountmeter.sdk.internal.settings

import com.quavatix.accountmeter.sdk.internal.init.ContextProvider

abstract class BaseSettings(storeName: String) {
    val store:PersistentStore
    val listeners = ArrayList<SettingsListener>()


    fun getBoolean(key: String): Boolean {
        return store.getBoolean(key)
    }

    fun getLong(key: String): Long {
        return store.getLong(key)
    }

    fun edit(): SettingsEditor {
        return SettingsEditor(this, store)
    }

    fun getString(key: String): String? {
        return store.getString(key)
    }

    /**
     * The key set is captured before applyDefaults(true) clears and refills the store, so
     * listeners hear of every key that existed beforehand.
     */
    fun resetAll() {
        val keysToReset: Set<String> = store.keys()
        applyDefaults(true)
        notifyKeysChanged(keysToReset)
    }

    @Synchronized
    fun addListener(listener: SettingsListener) {
        listeners.add(listener)
    }

    abstract fun notifyKeysChanged(keysChanged: Set<String>)
    abstract fun applyDefaults(
        reset: Boolean
    )

    init {
        val storeFactory = PersistentStore.storeFactory
        store = storeFactory.getSettingsStore(ContextProvider.applicationContext, storeName)
    }
}
