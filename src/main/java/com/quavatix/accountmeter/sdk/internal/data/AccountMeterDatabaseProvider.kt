package com.quavatix.accountmeter.sdk.internal.data

import L0.CoroutineScope
import O.Room
import android.content.Context

class AccountMeterDatabaseProvider {
    companion object {
        fun getInstance(): AccountMeterDatabase? {
            return AccountMeterDatabase.instance
        }
    }

    fun getDatabase(context: Context, scope: CoroutineScope): AccountMeterDatabase {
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
