/*
 * Room row storing one value for a service's key; TokenRepository expires old rows rather than
 * deleting them, so a null dateExpired marks the current value.
 */
package com.quavatix.accountmeter.sdk.internal.data

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey
import java.util.Date

@Entity(indices = [Index(value = ["service_id", "key_name"])])
data class Token(
    @ColumnInfo(name = "service_id") val serviceId: String,
    @ColumnInfo(name = "key_name") val key: String,
    @ColumnInfo(name = "value") val value: String,
    @ColumnInfo(name = "date_created") val dateCreated: Date,
    @ColumnInfo(name = "date_expired") val dateExpired: Date?,
) {
    @PrimaryKey(autoGenerate = true)
    var id: Long = 0
}
