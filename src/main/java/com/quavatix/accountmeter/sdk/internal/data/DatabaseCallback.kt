/*
 * Reloads the stored service-processor manifest after Room creates the database or rebuilds it by
 * destructive migration, launching the load asynchronously in the scope given at build time.
 */
package com.quavatix.accountmeter.sdk.internal.data

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import androidx.room.RoomDatabase
import androidx.sqlite.db.SupportSQLiteDatabase
import com.quavatix.accountmeter.sdk.internal.serviceprocessors.ServiceProcessorManifest

internal class DatabaseCallback(private val scope: CoroutineScope) : RoomDatabase.Callback() {
    override fun onCreate(db: SupportSQLiteDatabase) {
        super.onCreate(db)
        // Skipped when the companion instance is not yet set.
        AccountMeterDatabase.instance?.run {
            scope.launch {
                ServiceProcessorManifest.loadStoredManifest()
            }
        }
    }

    override fun onDestructiveMigration(db: SupportSQLiteDatabase) {
        super.onDestructiveMigration(db)
        // Same guard as onCreate, so a rebuilt but unpublished database triggers no reload.
        AccountMeterDatabase.instance?.run {
            scope.launch {
                ServiceProcessorManifest.loadStoredManifest()
            }
        }
    }
}
