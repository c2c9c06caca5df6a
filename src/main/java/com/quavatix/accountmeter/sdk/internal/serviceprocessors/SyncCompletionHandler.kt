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
	private val service: ServiceProcessor,
	private val result: SyncResult
) {

	suspend operator fun invoke() {

		val currentTime = Date()

		val serviceId = service.serviceId

		// ----------------------------------------------------
		// Create a SyncActivityRecord and store it in the database
		// ----------------------------------------------------
		val version = ServiceProcessorManifest.getVersion(service.serviceId)

		val syncActivity = SyncActivityRecord(
			service.serviceId,
			version,
			service.lastSyncStart,
			currentTime,
			ServiceProcessor.getSyncTrigger(service),
			result.syncActivityResult,
			service.syncMode,
			result.message,
		)

		val syncActivityDao = ServiceProcessor.getDatabase(service).getSyncActivityDao()
		val dbIds = syncActivityDao.insertAll(listOf(syncActivity))

		val isInsertSuccessful = dbIds.isNotEmpty()

		if (!isInsertSuccessful)
			AccountLogger.logError(serviceId, "Failed to record SyncActivity to database")



		// ----------------------------------------------------
		// Update the Service object with relevant info
		// ----------------------------------------------------

		val serviceDao = ServiceProcessor.getDatabase(service).getServiceDao()
		val serviceToUpdate = serviceDao.getServiceById(serviceId)

		if (serviceToUpdate != null )
		{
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

			serviceToUpdate.virtualTimeOfLastSyncAttempt = timeToStore

			if (syncActivity.result == SyncActivityResult.Success)
			{
				serviceToUpdate.virtualTimeOfLastSuccessfulSync = timeToStore

				if (service.syncMode == SyncMode.Deep)
				{
					serviceToUpdate.virtualTimeOfLastSuccessfulDeepSync = timeToStore
				}
			}

			// Only a changed status is stored and reported to the account listener.
			if (serviceToUpdate.status != newStatus)
			{
				serviceToUpdate.status = newStatus

				SessionManager.account?.onServiceStatusChanged(
					ContextProvider.applicationContext,
					service.serviceId,
					serviceToUpdate.status
				)
			}

			serviceDao.updateService(serviceToUpdate)

			// The first successful sync completes the service's first-sync handling.
			if ( syncActivity.result == SyncActivityResult.Success 	&&
				!serviceToUpdate.performedFirstSync)
			{
				ServiceProcessor.completeFirstSync(service, serviceToUpdate)
			}
		}

		service.accountMeterSdk?.onResult(result)

		try {
			service.syncSignal.release()
		}
		catch (runtimeException: Exception) {
			AccountLogger.logError(serviceId, "ERROR: onSyncComplete semaphore release error " + runtimeException.message)
		}
	}
}
