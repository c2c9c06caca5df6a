/*
 * Room row holding one service's connection status and sync progress, keyed by service id; a new
 * row starts not connected with every sync time at zero.
 */
package com.quavatix.accountmeter.sdk.internal.data

import androidx.room.Entity
import androidx.room.PrimaryKey
import com.quavatix.accountmeter.sdk.external.ConnectionStatus

@Entity
data class Service(
  @PrimaryKey val id: String,
  var status: ConnectionStatus = ConnectionStatus.NOT_CONNECTED,
  var performedFirstSync: Boolean = false,
  var virtualTimeOfLastSyncAttempt: Long = 0L,
  var virtualTimeOfLastSuccessfulSync: Long = 0L,
  var virtualTimeOfLastSuccessfulDeepSync: Long = 0L,
) {
    fun markFirstSyncPerformed() {
        performedFirstSync = true
    }
}
