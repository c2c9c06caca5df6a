package com.quavatix.accountmeter.sdk.internal.data

/** The sync_activity table. */
interface SyncActivityDao {
    suspend fun insertAll(records: List<SyncActivityRecord>): List<Long>
    /**
     * Rows whose saved_to_dgp is 0.
     */
    suspend fun getUnsentSyncActivity(): List<SyncActivityRecord>
    suspend fun updateAll(records: List<SyncActivityRecord>)
    suspend fun deleteSaved()
}
