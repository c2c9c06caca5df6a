package com.quavatix.accountmeter.sdk.internal.settings

import com.quavatix.accountmeter.sdk.internal.core.SessionManager
import com.quavatix.accountmeter.sdk.internal.init.AppContext

abstract class BaseSettings(storeName: String) {
    val store:PersistentStore
    // Listeners are actually only SessionManagers (leaky abstraction)
    val listeners = ArrayList<SessionManager>()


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

    fun resetAll() {
        val keysToReset: Set<String> = store.keys()
        applyDefaults(true)
        notifyKeysChanged(keysToReset)
    }

    @Synchronized
    fun addListener() {
        listeners.add(SessionManager.instance)
    }

    abstract fun notifyKeysChanged(keysChanged: Set<String>)
    abstract fun applyDefaults(
        reset: Boolean
    )

    init {
        val storeFactory = PersistentStore.storeFactory
        store = storeFactory.getSettingsStore(AppContext.getContext(), storeName)
    }
}
