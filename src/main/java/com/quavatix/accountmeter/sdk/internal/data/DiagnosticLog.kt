/*
 * Room row for one diagnostic log entry, with four optional values and a savedToDgp flag.
 */
package com.quavatix.accountmeter.sdk.internal.data

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import java.util.Date

@Entity(tableName = "diagnostic_log")
data class DiagnosticLog(
    @ColumnInfo(name = "date_created") val dateCreated: Date,
    @ColumnInfo(name = "level") val level: LogLevel,
    @ColumnInfo(name = "component") val component: String?,
    @ColumnInfo(name = "message") val message: String?,
    @ColumnInfo(name = "value1") val value1: String?,
    @ColumnInfo(name = "value2") val value2: String?,
    @ColumnInfo(name = "value3") val value3: String?,
    @ColumnInfo(name = "value4") val value4: String?,
    @ColumnInfo(name = "saved_to_dgp") var savedToDgp: Boolean
) {
    /**
     * Zero lets Room assign a new id on insert.
     */
    @PrimaryKey(autoGenerate = true)
    var id: Long = 0

    /**
     * Changes only this object; persist it through the DAO to store the flag.
     */
    fun markSavedToDgp() {
        savedToDgp = true
    }
}
