package com.quavatix.accountmeter.sdk.internal.data

import java.util.Date

/** What started a sync. */
enum class SyncTrigger { Manual, Periodic, Initial }

/** How much of the history a sync reads; Scrape reads it from the pages themselves. */
enum class SyncMode { Normal, Deep, Scrape }

/**
 * How one sync ended; stored by name in sync_activity.
 */
enum class SyncActivityResult { Success, NeedsReconnection, ConnectivityIssue, InternalError }

enum class LogLevel { Verbose, Warning, Error }

/** A row of sync_activity: one sync of a service and how it ended. */
class SyncActivityRecord(
    val serviceId: String,
    val serviceVersion: String?,
    val startDate: Date,
    val endDate: Date,
    val trigger: SyncTrigger,
    val result: SyncActivityResult,
    val syncType: SyncMode,
    val message: String?,
) {
    /**
     * The row id; 0 until it is set from the database.
     */
    var id: Long = 0
    var savedToDgp: Boolean = false

    /**
     * This only sets the flag. Clearing it has to go through savedToDgp directly.
     */
    fun markSavedToDgp() {
        savedToDgp = true
    }
}
