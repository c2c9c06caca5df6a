/*
 * Records one watched item for the bridge's service unless a matching record already exists. The
 * lookup compares every supplied field, so a repeated report of the same viewing inserts nothing.
 * A new record gets the manifest's version for the service, the current time as its creation date,
 * and savedToDgp set to false. Database errors are logged rather than rethrown.
 */
package com.quavatix.accountmeter.sdk.internal.serviceprocessors

import com.quavatix.accountmeter.sdk.internal.data.AccountMeterDatabase
import com.quavatix.accountmeter.sdk.internal.data.ViewingActivity
import com.quavatix.accountmeter.sdk.internal.utils.AccountLogger
import com.quavatix.accountmeter.sdk.internal.utils.Logger
import java.util.Date

class ViewingActivitySaver(
	private val database: AccountMeterDatabase?,
	private val bridge: WebViewBridge,
	private val profile: String?,
	private val title: String,
	private val mediaId: String?,
	private val parentMediaId: String?,
	private val dateWatched: Date?,
	private val watchTimeSecs: Int?,
	private val runTimeSecs: Int?,
	private val episodeTitle: String?,
	private val episodeNumber: String?,
	private val series: String?,
	private val channel: String?,
	private val device: String?
) {
	suspend fun save() {
		// With no database nothing is looked up or logged.
		val db = database ?: return

		try {
			val viewingActivityDao = db.getViewingActivityDao()

			val existingId = viewingActivityDao.findMatchingId(
				serviceId = bridge.serviceProcessor.serviceId,
				profile = profile,
				title = title,
				mediaId = mediaId,
				parentMediaId = parentMediaId,
				dateWatched = dateWatched,
				watchTimeSecs = watchTimeSecs,
				runTimeSecs = runTimeSecs,
				episodeTitle = episodeTitle,
				episodeNumber = episodeNumber,
				series = series,
				channel = channel,
				device = device
			)

			// An empty lookup result means no matching record exists.
			if (existingId.isEmpty()) {
				val serviceVersion = ServiceProcessorManifest.getVersion(bridge.serviceProcessor.serviceId)
				val viewingActivity = ViewingActivity(
					serviceId = bridge.serviceProcessor.serviceId,
					serviceVersion = serviceVersion,
					profile = profile,
					dateCreated = Date(),
					title = title,
					dateWatched = dateWatched,
					mediaId = mediaId,
					parentMediaId = parentMediaId,
					watchTimeSecs = watchTimeSecs,
					runTimeSecs = runTimeSecs,
					episodeTitle = episodeTitle,
					episodeNumber = episodeNumber,
					series = series,
					channel = channel,
					device = device,
					savedToDgp = false
				)

				val result = viewingActivityDao.insertAll(listOf(viewingActivity))
				// An empty result from insertAll is treated as a failed insert and only logged as
				// an error.
				if (result.isNotEmpty()) {
					Logger.logInfo("addViewingActivity inserted new ViewingActivity record for: $title")
				} else {
					AccountLogger.logErrorWithDefaults(bridge.serviceProcessor.serviceId, "addViewingActivity failed to insert new ViewingActivity record for: $title")
				}
			} else {
				Logger.logInfo("addViewingActivity ViewingActivity record already exists for: $title")
			}
		} catch (e: Exception) {
			// Any Exception from the lookup, version read or insert is caught here, so save
			// returns normally after logging the message.
			AccountLogger.logErrorWithDefaults(bridge.serviceProcessor.serviceId, "Error saving to database ${e.message}")
		}
	}
}
