package com.quavatix.accountmeter.sdk.internal.data

import androidx.room.RoomDatabase
import com.quavatix.accountmeter.sdk.internal.utils.AccountLogger
import java.util.Date

abstract class AccountMeterDatabase : RoomDatabase() {
  companion object {
    val provider = AccountMeterDatabaseProvider()

    @Volatile
    internal var instance: AccountMeterDatabase? = null
  }

  abstract fun getViewingActivityDao(): EntryStore

  suspend fun deleteOldData(date: Date) {
    AccountLogger.logVerbose(null, "Deleting data older than $date")
    getTokenDao().deleteOlderThan(date)
  }

  abstract fun getServiceDao(): LogStore

  abstract fun getAccountDao(): ServiceDao

  abstract fun getDiagnosticLogDao(): TokenDao


  abstract fun getTokenDao(): ViewingActivityMarker

  abstract fun getSettingsDao(): DataMarker
}
