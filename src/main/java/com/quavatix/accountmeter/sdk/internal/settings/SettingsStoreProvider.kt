package com.quavatix.accountmeter.sdk.internal.settings

import android.content.Context
import java.lang.ref.SoftReference
import kotlinx.coroutines.runBlocking
import kotlin.jvm.internal.Ref

/**
 * SettingsStoreProvider
 *
 * Provides the ability to retrieve and use a particular settings Store by name (identifier).
 *
 */
object SettingsStoreProvider
{
    // Synchronized so two callers never create two stores for one name.
    @Synchronized
    fun getSettingsStore(
        context: Context,
        name: String,
    ): PersistentStore
    {
        // Names are case-insensitive, so "Foo" and "foo" share one store.
        val storeName = name.lowercase()

        val storeRef = Ref.ObjectRef<PersistentStore?>()

        if (PersistentStore.storeRegistry.containsKey(storeName)) {
            storeRef.element = PersistentStore.storeRegistry[storeName]?.get()
        }

        // Also reached when the soft reference was cleared. A fresh store is then created and read
        // again.
        if (storeRef.element == null)
        {
            storeRef.element = PersistentStore(context, storeName)
            PersistentStore.storeRegistry[storeName] = SoftReference<PersistentStore?>(storeRef.element)

            // A new store is loaded before it is handed out.
            runBlocking { StoreInitJob(storeRef).invoke() }
        }

        return storeRef.element!!
    }
}
