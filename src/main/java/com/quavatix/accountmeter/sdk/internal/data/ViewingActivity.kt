/*
 * Room row for one watched title from a service, with optional episode, series, channel, device
 * and timing details, plus an artificialRecord flag defaulting to false.
 */
package com.quavatix.accountmeter.sdk.internal.data

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import java.util.Date

/**
 * Renaming this table or any column changes the schema Room checks against the stored database.
 */
@Entity(tableName = "viewing_activity")
data class ViewingActivity (
    @ColumnInfo(name = "service_id") val serviceId: String,
    @ColumnInfo(name = "service_version") val serviceVersion: String?,
    @ColumnInfo(name = "profile") val profile: String?,
    @ColumnInfo(name = "date_created") val dateCreated: Date,
    @ColumnInfo(name = "title") val title: String,
    @ColumnInfo(name = "date_watched") val dateWatched: Date?,
    @ColumnInfo(name = "media_id") val mediaId: String?,
    @ColumnInfo(name = "parent_media_id") val parentMediaId: String?,
    @ColumnInfo(name = "watch_time_secs") val watchTimeSecs: Int?,
    @ColumnInfo(name = "run_time_secs") val runTimeSecs: Int?,
    @ColumnInfo(name = "episode_title") val episodeTitle: String?,
    @ColumnInfo(name = "episode_number") val episodeNumber: String?,
    @ColumnInfo(name = "series") val series: String?,
    @ColumnInfo(name = "channel") val channel: String?,
    @ColumnInfo(name = "device") val device: String?,
    @ColumnInfo(name = "artificial_record") val artificialRecord: Boolean = false,
    @ColumnInfo(name = "saved_to_dgp") var savedToDgp: Boolean
) {
    /**
     * Zero lets Room assign a new id on insert, so rows are built without setting it.
     */
    @PrimaryKey(autoGenerate = true)
    var id: Long = 0

    /**
     * Changes only this object; the row must be updated through its DAO to persist the flag.
     */
    fun markSavedToDgp() {
        savedToDgp = true
    }
}
