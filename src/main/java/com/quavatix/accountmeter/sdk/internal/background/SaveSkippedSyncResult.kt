package com.quavatix.accountmeter.sdk.internal.background

import com.quavatix.accountmeter.sdk.internal.data.AccountMeterDatabase
import com.quavatix.accountmeter.sdk.internal.data.SyncActivityRecord

internal suspend fun saveSkippedSyncResult(
    database: AccountMeterDatabase,
    result: SyncActivityRecord
) {
    database.getSyncActivityDao().insertAll(listOf(result))
}
