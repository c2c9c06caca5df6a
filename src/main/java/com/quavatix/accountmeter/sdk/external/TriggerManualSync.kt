package com.quavatix.accountmeter.sdk.external

import android.content.Context
import com.quavatix.accountmeter.sdk.internal.background.PeriodicSyncWorker
import com.quavatix.accountmeter.sdk.internal.data.SyncTrigger

/**
 * Triggers a manual sync.
 *
 * @param context Context passed to the sync worker.
 */
suspend fun triggerManualSync(context: Context) {
    // Calls the shared runner directly, tagging the sync as SyncTrigger.Manual.
    PeriodicSyncWorker.runner.runSync(context, SyncTrigger.Manual)
}
