package com.quavatix.accountmeter.sdk.internal.background

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import android.content.Context
import androidx.work.WorkerParameters
import androidx.work.Worker
import com.quavatix.accountmeter.sdk.internal.data.SyncTrigger
import com.quavatix.accountmeter.sdk.internal.utils.AccountLogger

class PeriodicSyncWorker(
    context: Context,
    workerParams: WorkerParameters
) : Worker(context, workerParams) {
    override fun doWork(): Result {
        AccountLogger.logVerboseWithDefaults(null, "Background Worker triggered")
        return runner.runSync(applicationContext, SyncTrigger.Periodic)
    }

    companion object {
        val scope = CoroutineScope(SupervisorJob())
        val runner = PeriodicSyncRunner()
    }
}
