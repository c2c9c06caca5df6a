package com.quavatix.usagemonitor.android.monitors

import com.quavatix.usagemonitor.android.utils.VirtualClock
import com.quavatix.usagemonitor.android.utils.VirtualDate
import org.json.JSONObject

/**
 * Base of the monitors: the [Monitor] calls that the monitor manager makes in a loop, each handed on to the
 * monitor's own hook. A monitor's data goes into the DGP under its [id].
 */
abstract class BaseMonitor : Monitor {
    abstract val id: String

    abstract fun onGetDgpData(dgpStartDate: VirtualDate, dgpEndDate: VirtualDate, fieldEncryptionKey: ByteArray): JSONObject

    abstract fun onReset(dgpEndDate: VirtualDate)

    abstract fun onStart(dgpStartDate: VirtualDate)

    abstract fun onStop()

    final override fun start(virtualTime: VirtualDate) = onStart(virtualTime)

    final override fun stop(virtualTime: VirtualDate) = onStop()

    final override fun clear() = onReset(VirtualClock.createRealtimeTimestamp(EVENT_CLEAR))

    final override fun appendToJson(jsonObj: JSONObject, startTime: VirtualDate, stopTime: VirtualDate, dataFileBytes: ByteArray) {
        jsonObj.put(id, onGetDgpData(startTime, stopTime, dataFileBytes))
    }

    companion object {
        const val EVENT_CLEAR = 12
    }
}
