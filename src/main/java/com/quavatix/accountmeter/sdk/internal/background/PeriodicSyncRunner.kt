package com.quavatix.accountmeter.sdk.internal.background

import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import android.content.Context
import androidx.work.ListenableWorker
import com.quavatix.accountmeter.sdk.external.ConnectionStatus
import com.quavatix.accountmeter.sdk.internal.data.AccountMeterDatabase
import com.quavatix.accountmeter.sdk.internal.data.AccountMeterDatabaseProvider
import com.quavatix.accountmeter.sdk.internal.data.SyncActivityRecord
import com.quavatix.accountmeter.sdk.internal.data.SyncActivityResult
import com.quavatix.accountmeter.sdk.internal.data.SyncMode
import com.quavatix.accountmeter.sdk.internal.data.SyncTrigger
import com.quavatix.accountmeter.sdk.internal.serviceprocessors.ServiceProcessor
import com.quavatix.accountmeter.sdk.internal.serviceprocessors.ServiceProcessorManifest
import com.quavatix.accountmeter.sdk.internal.utils.AccountLogger
import com.quavatix.accountmeter.sdk.internal.utils.Logger
import java.util.Date

class PeriodicSyncRunner {
    @Synchronized
    fun runSync(context: Context, trigger: SyncTrigger): ListenableWorker.Result {
        return try {
            Logger.logInfo("PeriodicSyncWorker doWork()")
            val database = AccountMeterDatabaseProvider.getInstance()
                ?: AccountMeterDatabase.provider.getDatabase(
                    context,
                    PeriodicSyncWorker.scope
                )
            runBlocking { loadServicesTask(database) }.forEach {
                if (it.status.isConnected()) {
                    Logger.logInfo("Performing sync for ${it.id}")
                    ServiceProcessor.requestSync(ServiceProcessor(
                        it.id,
                        PeriodicSyncWorker.scope,
                        database
                    ), trigger)
                } else if (it.status == ConnectionStatus.REQUIRES_RECONNECTION) {
                    // Record a skipped sync for services requiring reconnection
                    val version = ServiceProcessorManifest.getVersion(
                        it.id
                    )
                    val result = SyncActivityRecord(
                        it.id,
                        version,
                        Date(),
                        Date(),
                        trigger,
                        SyncActivityResult.NeedsReconnection,
                        SyncMode.Normal,
                        "Sync skipped as service requires reconnection"
                    )
                    runBlocking { saveSkippedSyncResult(database, result) }
                }
            }
            PeriodicSyncWorker.scope.launch { heartbeatTimerTask(database) }
            AccountLogger.logVerboseWithDefaults(null, "PeriodicSyncWorker returning success")
            ListenableWorker.Result.success()
        } catch (exception: Exception) {
            AccountLogger.logErrorWithDefaults(null, "PeriodicSyncWorker returning failure. Error: ${exception.message}")
            ListenableWorker.Result.failure()
        }
    }

}
