/*
 * Timer task for a sync timeout. When it fires and the sync is still marked in progress, it logs a
 * timeout and reports InternalError with the message "Timeout". If the sync has already finished,
 * it does nothing.
 */
package com.quavatix.accountmeter.sdk.internal.serviceprocessors

import com.quavatix.accountmeter.sdk.internal.data.SyncActivityResult
import com.quavatix.accountmeter.sdk.internal.utils.AccountLogger
import java.util.TimerTask

internal class WatchdogTimerTask(private val serviceProcessor: ServiceProcessor) : TimerTask() {
    override fun run() {
        if (serviceProcessor.syncInProgress) {
            AccountLogger.logErrorWithDefaults(serviceProcessor.serviceId, "Watchdog timer expired before sync ended - timeout")
            serviceProcessor.onSyncComplete(SyncResult(SyncActivityResult.InternalError, "Timeout"))
        }
    }
}
