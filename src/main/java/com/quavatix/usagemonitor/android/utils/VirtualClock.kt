package com.quavatix.usagemonitor.android.utils

import android.os.SystemClock
import com.quavatix.usagemonitor.android.network.LocationRequest
import com.quavatix.usagemonitor.android.network.LocationResponse
import com.quavatix.usagemonitor.android.settings.PassiveSettings.PassiveKeys
import com.quavatix.usagemonitor.android.settings.PassiveSettings
import com.quavatix.usagemonitor.android.settings.TimeCorrectionSettings
import java.util.Date
import kotlin.math.abs

/**
 * The SDK's clock: the device's boot time corrected by the data server's clock, so that virtual time is
 * elapsedRealtime + bootDateTime whatever the user does to the device's clock. Every timestamp takes the next
 * number of the global event counter.
 */
object VirtualClock {
    var initialised = false
        private set

    private var lastIpv4ConfigResponse: LocationResponse? = null
    private var lastIpv6ConfigResponse: LocationResponse? = null

    /** Stores the boot time of this boot, in virtual time. */
    @Synchronized
    fun init() {
        val bootDateTime = System.currentTimeMillis() + TimeCorrectionSettings.getLong("clockDrift") - SystemClock.elapsedRealtime()
        TimeCorrectionSettings.editor.apply { set("bootDateTime", bootDateTime) }.commit()
        initialised = true
    }

    fun getCurrentVirtualTime(): Long {
        if (!initialised) {
            return System.currentTimeMillis() + TimeCorrectionSettings.getLong("clockDrift")
        }
        return SystemClock.elapsedRealtime() + TimeCorrectionSettings.getLong("bootDateTime")
    }

    fun createRealtimeTimestamp(eventRef: Int): VirtualDate {
        return VirtualDate(getCurrentVirtualTime(), System.currentTimeMillis(), eventRef, nextEventCounter())
    }

    /** A timestamp at the same moment as [date] for another event; [newEvent] gives it its own counter. */
    fun cloneTimestamp(date: VirtualDate, eventRef: Int, newEvent: Boolean): VirtualDate {
        return VirtualDate(date.virtualTime, date.deviceTime, eventRef, if (newEvent) nextEventCounter() else date.eventCounter)
    }

    /** A timestamp for an event that happened at a known virtual time (one the SDK queried, e.g. from settings). */
    fun createQueriedEventTimestampFromVirtualTime(date: Date, queryRef: Int): VirtualDate {
        val deviceTime = date.time - TimeCorrectionSettings.getLong("clockDrift")
        return VirtualDate(date.time, deviceTime, queryRef, nextEventCounter())
    }

    @Synchronized
    private fun nextEventCounter(): Long {
        val counter = TimeCorrectionSettings.getLong("globalEventCounter") + 1
        TimeCorrectionSettings.editor.apply { set("globalEventCounter", counter) }.commit()
        return counter
    }

    fun getLastIpv4ConfigResponse(): LocationResponse? = lastIpv4ConfigResponse

    fun getLastIpv6ConfigResponse(): LocationResponse? = lastIpv6ConfigResponse

    /**
     * Asks the time servers (IPv4 and IPv6) for the time and the device's IP location. When the server's time
     * differs from the virtual time by more than the jitter threshold, the boot time and drift are corrected.
     * Blocking: call from a background thread. Returns true when a server answered.
     */
    fun syncWithServer(): Boolean {
        val ipv4Url = PassiveSettings.getString(PassiveKeys.STR_IPV4_TIME_SYNC_URL)
        val ipv6Url = PassiveSettings.getString(PassiveKeys.STR_IPV6_TIME_SYNC_URL)
        val ipv4 = if (ipv4Url.isNullOrEmpty()) null else LocationRequest(ipv4Url).fetch() as LocationResponse
        val ipv6 = if (ipv6Url.isNullOrEmpty()) null else LocationRequest(ipv6Url).fetch() as LocationResponse
        if (ipv4 != null && ipv4.success) lastIpv4ConfigResponse = ipv4
        if (ipv6 != null && ipv6.success) lastIpv6ConfigResponse = ipv6
        val response = listOfNotNull(ipv4, ipv6).firstOrNull { it.success } ?: return false

        synchronized(this) {
            val serverTime = response.serverTimeUtc
            val bootDateTime = serverTime - SystemClock.elapsedRealtime()
            val jitter = PassiveSettings.getLong(PassiveKeys.LONG_JITTER_THRESHOLD)
            if (abs(bootDateTime - TimeCorrectionSettings.getLong("bootDateTime")) > jitter) {
                TimeCorrectionSettings.editor.apply {
                    set("bootDateTime", bootDateTime)
                    set("clockDrift", serverTime - System.currentTimeMillis())
                }.commit()
            }
            initialised = true
        }
        return true
    }
}
