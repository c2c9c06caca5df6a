/*
 * Builds the JSON body for the DGP from viewing and sync activity records, then records that they
 * were sent. toJson loads the unsent records from AccountMeterState.database into the two list
 * fields, converts each list, and calls markSavedToDgp on every record along the way. sendToDgp
 * writes those same list objects back through their DAOs, so it should run after toJson on the
 * same instance for the flags set there to reach the database. Viewing records dated before terms
 * acceptance are left out of the JSON but are still flagged as saved.
 */
package com.quavatix.accountmeter.sdk.internal.monitors

import com.quavatix.accountmeter.sdk.internal.data.SyncActivityRecord
import com.quavatix.accountmeter.sdk.internal.data.ViewingActivity
import com.quavatix.accountmeter.sdk.internal.settings.DiagnosticSettings
import com.quavatix.accountmeter.sdk.internal.settings.TimeCorrectionSettings
import com.quavatix.accountmeter.sdk.internal.state.AccountMeterState
import com.quavatix.accountmeter.sdk.internal.utils.Logger
import com.quavatix.accountmeter.sdk.internal.utils.ClockSync
import java.util.Date
import kotlinx.coroutines.runBlocking
import org.json.JSONArray
import org.json.JSONObject

class DgpSyncPayload {
    var viewingActivity: List<ViewingActivity> = emptyList()
    var syncActivity: List<SyncActivityRecord> = emptyList()

    fun toJson(): JSONObject {
        // load the records not yet saved to the DGP; without a database the current lists are used
        runBlocking {
            val database = AccountMeterState.database ?: return@runBlocking
            viewingActivity =
                database.getViewingActivityDao().getUnsentViewingActivity()
            syncActivity =
                database.getSyncActivityDao().getUnsentSyncActivity()
        }

        val json = JSONObject()
        json.put("viewingActivity", this.viewingActivityToJson(viewingActivity))
        json.put("syncActivity", this.syncActivityToJson(syncActivity))
        return json
    }

    fun sendToDgp() {
        val database = AccountMeterState.database ?: return

        runBlocking {
            // Persists the flags set by markSavedToDgp during toJson; before toJson runs, these
            // lists are empty or whatever the caller assigned.
            database.getViewingActivityDao().updateAll(viewingActivity)

            database.getSyncActivityDao().updateAll(syncActivity)

            // Runs after updateAll so that the sync records just flagged are already stored when
            // deleteSaved runs.
            database.getSyncActivityDao().deleteSaved()
        }
    }

    // applies the clock drift to the date and compares it with the time the terms were accepted
    private fun isAfterTermsAcceptance(date: Date) : Boolean {
        val virtualTimeMillis =
            date.time + TimeCorrectionSettings.getLong("clockDrift")
        val acceptanceTime = DiagnosticSettings.getLong("acceptedTermsVirtualTime")

        // A stored acceptance time of zero or less means terms were never accepted, so every date
        // fails. Example: date 1,000 ms with drift 500 gives 1,500, which passes against an
        // acceptance time of 1,200.
        return acceptanceTime > 0 && virtualTimeMillis > acceptanceTime
    }

    private fun viewingActivityToJson(viewingActivity: List<ViewingActivity>) : JSONArray {
        Logger.logInfo("AccountMeterMonitor: Saving viewing activity to DGP: ${viewingActivity.size} records")

        val viewingActivityArray = JSONArray()
        viewingActivity.forEach {
            val lastWatched = it.dateWatched

            // The creation date must always pass; the watched date is checked only when it is
            // present.
            if (isAfterTermsAcceptance(it.dateCreated) && (lastWatched == null || isAfterTermsAcceptance(lastWatched))) {
                val record = JSONObject()

                record.put("timeCreated", ClockSync.toVirtualTime(it.dateCreated).format())
                record.put("serviceId", it.serviceId)
                record.put("serviceVersion", it.serviceVersion)
                // Sends the profile's hash in hex rather than the profile itself; with a null
                // profile, org.json's put removes the key, so profileId is omitted.
                record.put("profileId", it.profile?.hashCode()?.let { hash -> Integer.toHexString(hash) })
                record.put("title", it.title)
                // timeWatched is added only when a watched date exists, which keeps the key absent
                // rather than null.
                it.dateWatched?.let { date -> record.put("timeWatched", ClockSync.toVirtualTime(date).format()) }
                record.put("mediaId", it.mediaId)
                record.put("parentMediaId", it.parentMediaId)
                record.put("watchTimeSecs", it.watchTimeSecs)
                record.put("runTimeSecs", it.runTimeSecs)
                record.put("episodeTitle", it.episodeTitle)
                record.put("episodeNumber", it.episodeNumber)
                record.put("series", it.series)
                record.put("channel", it.channel)
                record.put("deviceId", it.device)
                record.put("artificialRecord", it.artificialRecord)

                viewingActivityArray.put(record)
            } else {
                Logger.logError("Cannot send viewing activity as before legal acceptance: created = ${it.dateCreated} watched = ${it.dateWatched}")
            }

            // Runs for skipped records too, so a record rejected for predating acceptance is
            // flagged as saved and not offered again.
            it.markSavedToDgp()
        }

        return viewingActivityArray
    }

    private fun syncActivityToJson(syncActivity: List<SyncActivityRecord>) : JSONArray {
        Logger.logInfo("AccountMeterMonitor: Saving sync activity to DGP: ${syncActivity.size} records")

        val syncActivityArray = JSONArray()
        syncActivity.forEach {
            val syncRecord = JSONObject()
            syncRecord.put("timeStarted", ClockSync.toVirtualTime(it.startDate).format())
            syncRecord.put("timeEnded", ClockSync.toVirtualTime(it.endDate).format())
            syncRecord.put("serviceId", it.serviceId)
            syncRecord.put("serviceVersion", it.serviceVersion)
            syncRecord.put("trigger", it.trigger)
            syncRecord.put("result", it.result)
            syncRecord.put("syncType", it.syncType)
            syncRecord.put("message", it.message)

            syncActivityArray.put(syncRecord)

            // Unlike viewing activity, every sync record is included without an acceptance check
            // before being flagged as saved.
            it.markSavedToDgp()
        }

        return syncActivityArray
    }
}
