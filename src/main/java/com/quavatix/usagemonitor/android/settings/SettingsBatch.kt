/*
 * Stages setting changes against one store and hands them all to applyModifications in one commit.
 * Typed puts convert values to strings. The IfAbsent variants test against the keys the store held
 * when the batch was created, so they can seed defaults without overwriting saved values.
 */
package com.quavatix.usagemonitor.android.settings

import java.util.LinkedHashMap

class SettingsBatch(mStore: PersistentStoreImpl) {
    private var modified = false
    private val store = mStore
    private val pending = LinkedHashMap<String,Any?>()
    /**
     * Snapshot taken at construction; keys saved to the store afterwards are not seen by the
     * IfAbsent methods.
     */
    private val existingKeys = mStore.getKeys().toMutableSet()

    // region Public interface

    fun clearAll() {
        pending.clear()
        // After this, every IfAbsent put counts its key as absent, and commit tells the store to
        // wipe everything first.
        existingKeys.clear()
        modified = true
    }

    fun putNull(key: String) {
        // A null value makes applyModifications remove the key.
        pending[key] = null
    }

    fun putInt(key: String, value:Int) {
        pending[key] = value.toString()
    }

    fun putLong(key: String, value:Long) {
        pending[key] = value.toString()
    }

    fun putString(key: String, value: String) {
        pending[key] = value
    }

    fun putBoolean(key: String, value:Boolean) {
        pending[key] = value.toString()
    }

    fun commit() {
        store.applyModifications(pending, modified)
    }

    // endregion

    // region PutIfAbsent


    fun putIntIfAbsent(key: String, value:Int) {
        if( key !in existingKeys)
            pending[key] = value.toString()
    }

    fun putLongIfAbsent(key: String, value:Long) {
        if( key !in existingKeys)
            pending[key] = value.toString()
    }

    fun putStringIfAbsent(key: String, value: String) {
        if( key !in existingKeys)
            pending[key] = value
    }

    fun putBooleanIfAbsent(key: String, value:Boolean) {
        if( key !in existingKeys)
            pending[key] = value.toString()
    }

    // endregion
}
