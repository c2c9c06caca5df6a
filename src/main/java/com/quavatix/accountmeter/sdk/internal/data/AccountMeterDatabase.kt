/*
 * Room database for the SDK, exposing abstract DAO getters that Room generates; its companion
 * holds the single instance, set by AccountMeterDatabaseProvider and null until then.
 */
package com.quavatix.accountmeter.sdk.internal.data

import androidx.room.RoomDatabase
import com.quavatix.accountmeter.sdk.internal.utils.AccountLogger
import java.util.Date

abstract class AccountMeterDatabase : RoomDatabase() {
  companion object {
    val provider = AccountMeterDatabaseProvider()

    /**
     * Volatile so readers outside the provider's lock see the instance once it is published.
     */
    @Volatile
    internal var instance: AccountMeterDatabase? = null
  }

  abstract fun getViewingActivityDao(): ViewingActivityDao

  /**
   * Prunes only the token table.
   */
  suspend fun deleteOldData(date: Date) {
    AccountLogger.logVerbose(null, "Deleting data older than $date")
    getTokenDao().deleteOlderThan(date)
  }

  abstract fun getProfileDao(): ProfileDao

  abstract fun getServiceDao(): ServiceDao

  abstract fun getDiagnosticLogDao(): DiagnosticLogDao


  abstract fun getTokenDao(): TokenDao

  abstract fun getSyncActivityDao(): SyncActivityDao
}
