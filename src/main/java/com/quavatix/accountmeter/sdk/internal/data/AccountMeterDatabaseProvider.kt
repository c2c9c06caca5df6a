/*
 * Builds the shared database once and returns the same one on later calls; getInstance only reads
 * the stored instance and may return null.
 */
package com.quavatix.accountmeter.sdk.internal.data

import kotlinx.coroutines.CoroutineScope
import androidx.room.Room
import android.content.Context

class AccountMeterDatabaseProvider {
    companion object {
        fun getInstance(): AccountMeterDatabase? {
            return AccountMeterDatabase.instance
        }
    }

    fun getDatabase(context: Context, scope: CoroutineScope): AccountMeterDatabase {
        // The second null check inside the lock stops two racing callers from both building a
        // database.
        return AccountMeterDatabase.instance ?: synchronized(this) {
            AccountMeterDatabase.instance
            ?: Room.databaseBuilder(
                context.applicationContext,
                AccountMeterDatabase::class.java,
                "accountmeter"
            ).addCallback(DatabaseCallback(scope)).build().also { AccountMeterDatabase.instance = it }
        }
    }
}
