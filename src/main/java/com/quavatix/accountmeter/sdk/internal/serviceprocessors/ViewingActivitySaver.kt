package com.quavatix.accountmeter.sdk.internal.serviceprocessors

import com.quavatix.accountmeter.sdk.internal.data.AccountMeterDatabase
import com.quavatix.accountmeter.sdk.internal.data.ViewingActivity
import com.quavatix.accountmeter.sdk.internal.utils.AccountLogger
import com.quavatix.accountmeter.sdk.internal.utils.Logger
import java.util.Date

class ViewingActivitySaver(
	private val database: AccountMeterDatabase?,
	private val processorArg: WebViewBridge,
	private val viewerId: String,
	private val viewingKey: String?,
	private val sourceName: String,
	private val sourceTitle: String,
	private val viewDate: Date,
	private val startSeconds: Int?,
	private val endSeconds: Int?,
	private val categoryValue: String,
	private val subcategoryValue: String,
	private val referrerValue: String,
	private val deviceValue: String,
	private val accountValue: String
) {
	suspend fun save() {
		val db = database ?: return

		try {
			val viewingActivityDao = db.getViewingActivityDao()

			val existingId = viewingActivityDao.findMatchingId(
				serviceId = processorArg.serviceProcessor.serviceId,
				processVersionId = viewerId,
				url = viewingKey!!,
				sourceName = sourceName,
				sourceTitle = sourceTitle,
				datePlayed = viewDate,
				startTime = startSeconds,
				endTime = endSeconds,
				contentCategory = categoryValue,
				contentSubcategory = subcategoryValue,
				referrer = referrerValue,
				deviceId = deviceValue,
				userId = accountValue
			)

			if (existingId.isEmpty()) {
				val recordId = ServiceProcessorManifest.getVersion(processorArg.serviceProcessor.serviceId)
				val viewingActivity = ViewingActivity(
					serviceId = processorArg.serviceProcessor.serviceId,
					processVersionId = recordId,
					registeredProcessVersionId = viewerId,
					url = viewingKey!!,
					dateAdded = Date(),
					datePlayed = viewDate,
					sourceName = sourceName,
					sourceTitle = sourceTitle,
					startTimeSeconds = startSeconds,
					endTimeSeconds = endSeconds,
					contentCategory = categoryValue,
					contentSubcategory = subcategoryValue,
					referrer = referrerValue,
					deviceId = deviceValue,
					userId = accountValue
				)

				val result = viewingActivityDao.insertAll(listOf(viewingActivity))
				if (result.isNotEmpty()) {
					Logger.logInfo("addViewingActivity inserted new ViewingActivity record for: $viewingKey")
				} else {
					AccountLogger.logErrorWithDefaults(processorArg.serviceProcessor.serviceId, "addViewingActivity failed to insert new ViewingActivity record for: $viewingKey")
				}
			} else {
				Logger.logInfo("addViewingActivity ViewingActivity record already exists for: $viewingKey")
			}
		} catch (e: Exception) {
			AccountLogger.logErrorWithDefaults(processorArg.serviceProcessor.serviceId, "Error saving to database ${e.message}")
		}
	}
}
