/*
 * Deletes stored data dated more than fourteen days before the current time.
 */
package com.quavatix.accountmeter.sdk.external

import com.quavatix.accountmeter.sdk.internal.state.AccountMeterState
import java.util.Calendar
import java.util.Date

suspend fun pruneOldEntries() {
    // Remove old data
    val calendar = Calendar.getInstance()
    calendar.time = Date()
    calendar.add(Calendar.DAY_OF_YEAR, -14)

    // Nothing happens when the database is null.
    AccountMeterState.database?.deleteOldData(calendar.time)
}
