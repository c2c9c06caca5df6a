/*
 * Finishes one sync run for a ServiceProcessor. It first writes a SyncActivityRecord covering
 * processor.lastSyncStart up to now. If the service row still exists, it then stamps the attempt
 * and success times with the virtual clock, maps the result to a ConnectionStatus and saves the
 * row, which may also complete first-sync handling. Then the callback receives the result. The
 * sync semaphore is released only after all the writes and the callback.
 */
package com.quavatix.accountmeter.sdk.internal.serviceprocessors

import com.quavatix.accountmeter.sdk.external.ConnectionStatus
import com.quavatix.accountmeter.sdk.internal.core.SessionManager
import com.quavatix.accountmeter.sdk.internal.data.SyncActivityRecord
import com.quavatix.accountmeter.sdk.internal.data.SyncActivityResult
import com.quavatix.accountmeter.sdk.internal.data.SyncMode
import com.quavatix.accountmeter.sdk.internal.init.ContextProvider
import com.quavatix.accountmeter.sdk.internal.utils.AccountLogger
import com.quavatix.accountmeter.sdk.internal.utils.ClockSync
import java.util.Date

/**
 * Records a finished sync in the database, updates the stored service and its status,
 * reports the result to the SDK callback and finally releases the service's sync semaphore.
 */
class SyncCompletionHandler (
	private val processor: ServiceProcessor,
	private val result: SyncResult
) {

	suspend operator fun invoke() {

		// Taken once at the start and used as the record's end time, so the end is before the
		// database writes and the callback run.
		val currentTime = Date()

		val serviceId = processor.serviceId

		// ----------------------------------------------------
		// Create a SyncActivityRecord and store it in the database
		// ----------------------------------------------------
		val version = ServiceProcessorManifest.getVersion(processor.serviceId)

		// The record spans processor.lastSyncStart to currentTime; e.g. a start at 10:00:00 and
		// completion at 10:00:05 gives a 5 second activity.
		val syncActivity = SyncActivityRecord(
			processor.serviceId,
			version,
			processor.lastSyncStart,
			currentTime,
			ServiceProcessor.getSyncTrigger(processor),
			result.syncActivityResult,
			processor.syncMode,
			result.message,
		)

		val syncActivityDao = ServiceProcessor.getDatabase(processor).getSyncActivityDao()
		val dbIds = syncActivityDao.insertAll(listOf(syncActivity))

		// An empty id list from insertAll counts as failure, but it is only logged and the rest of
		// the completion still runs.
		val isInsertSuccessful = dbIds.isNotEmpty()

		if (!isInsertSuccessful)
			AccountLogger.logError(serviceId, "Failed to record SyncActivity to database")



		// ----------------------------------------------------
		// Update the Service object with relevant info
		// ----------------------------------------------------

		val serviceDao = ServiceProcessor.getDatabase(processor).getServiceDao()
		val serviceToUpdate = serviceDao.getServiceById(serviceId)

		// With no stored service, no times or status are written, but the callback and the
		// semaphore release still happen.
		if (serviceToUpdate != null )
		{
			// The virtual clock, not the Date above, is stored on the service, so the record and
			// the service may hold different time bases.
			val timeToStore = ClockSync.currentVirtualMillis()

			val newStatus = when (syncActivity.result) {
				SyncActivityResult.Success -> {
					ConnectionStatus.CONNECTED
				}

				SyncActivityResult.NeedsReconnection -> {
					ConnectionStatus.REQUIRES_RECONNECTION
				}

				SyncActivityResult.ConnectivityIssue -> {
					ConnectionStatus.CONNECTIVITY_ISSUE
				}

				SyncActivityResult.InternalError -> {
					ConnectionStatus.INTERNAL_ERROR
				}
			}

			// The attempt time is stored for every result, the success time only on Success, and
			// the deep-sync time only on a successful Deep sync.
			serviceToUpdate.virtualTimeOfLastSyncAttempt = timeToStore

			if (syncActivity.result == SyncActivityResult.Success)
			{
				serviceToUpdate.virtualTimeOfLastSuccessfulSync = timeToStore

				if (processor.syncMode == SyncMode.Deep)
				{
					serviceToUpdate.virtualTimeOfLastSuccessfulDeepSync = timeToStore
				}
			}

			// Only a changed status is stored and reported to the account listener.
			if (serviceToUpdate.status != newStatus)
			{
				serviceToUpdate.status = newStatus

				// The listener hears of the change before updateService persists it; with no
				// account, nobody is notified but the status is still saved.
				SessionManager.account?.onServiceStatusChanged(
					ContextProvider.applicationContext,
					processor.serviceId,
					serviceToUpdate.status
				)
			}

			serviceDao.updateService(serviceToUpdate)

			// The first successful sync completes the service's first-sync handling.
			if ( syncActivity.result == SyncActivityResult.Success 	&&
				!serviceToUpdate.performedFirstSync)
			{
				// Runs after the row is saved, with the object that already carries the new
				// success time.
				ServiceProcessor.completeFirstSync(processor, serviceToUpdate)
			}
		}

		// The callback runs after the database work and before the release; a null callback is
		// skipped.
		processor.syncCallback?.onResult(result)

		try {
			// The release is last and happens even when the insert failed or the service was
			// missing, so a waiter on syncSignal is not left blocked.
			processor.syncSignal.release()
		}
		catch (runtimeException: Exception) {
			AccountLogger.logError(serviceId, "ERROR: onSyncComplete semaphore release error " + runtimeException.message)
		}
	}
}
