package com.quavatix.accountmeter.sdk.internal.utils

import android.os.SystemClock
import com.quavatix.accountmeter.sdk.internal.network.AbstractGetRequest
import com.quavatix.accountmeter.sdk.internal.network.TimeSyncRequest
import com.quavatix.accountmeter.sdk.internal.network.TimeSyncResponse
import com.quavatix.accountmeter.sdk.internal.settings.AccountMeterSettings
import com.quavatix.accountmeter.sdk.internal.settings.SettingsEditor
import com.quavatix.accountmeter.sdk.internal.settings.PersistentStore
import com.quavatix.accountmeter.sdk.internal.settings.StoreEditor
import com.quavatix.accountmeter.sdk.internal.settings.TimeCorrectionSettings
import java.util.Date
import java.util.HashSet
import kotlin.math.abs

/**
 * Holds the clock correction: "bootDateTime" is virtual wall-clock time at boot, "clockDrift" is
 * virtual time minus device time.
 */
object ClockSync {
    val lock = Any()
    var synced: Boolean = false

    fun toVirtualMillis(millis: Long): Long {
        // Drift 5000 and millis 1000 give 6000.
        return readLong("clockDrift") + millis
    }

    fun readLong(key: String): Long {
        val store : PersistentStore = TimeCorrectionSettings.store
        return store.getLong(key)
    }

    /**
     * Recomputes the clock drift from the stored boot date-time and stores it if it changed.
     * @return the current virtual time
     */
    fun recalibrate(): VirtualTime {
        val now = Date()
        val deviceSinceBoot = SystemClock.elapsedRealtime()
        // Virtual now is the elapsed time since boot plus the stored virtual boot time.
        val bootDateTime = deviceSinceBoot + readLong("bootDateTime")
        val date = Date(bootDateTime)
        synchronized(lock) {
            // Drift is virtual now minus device now, taken from the same instant.
            val delta = bootDateTime - now.time

            val editor = StoreEditor(TimeCorrectionSettings.store)
            val changes = HashSet<String>()
            // The drift is written and listeners are notified only when it changed.
            if (TimeCorrectionSettings.store.getLong("clockDrift") != delta) {
                changes.add("clockDrift")
                editor.modifications["clockDrift"] = delta.toString()
            }
            if (changes.isNotEmpty()) {
                editor.apply()
                TimeCorrectionSettings.notifyKeysChanged(changes)
            }
        }
        return VirtualTime(date)
    }

    fun toVirtualTime(eventTime: Date): VirtualTime {
        val offset = readLong("clockDrift")
        val virtualMillis = eventTime.time + offset
        return VirtualTime(Date(virtualMillis))
    }

    /*
    Returns the current virtual time based on the stored boot date-time.
     */
    fun currentVirtualMillis(): Long {
        val bootDateOfTime = readLong("bootDateTime")
        return SystemClock.elapsedRealtime() + bootDateOfTime
    }

    fun isOutOfWindow(value: Long, reference: Long, windowMillis: Long): Boolean {
        // Both ends count as inside: with reference 100 and window 10, 110 is inside, while 111
        // and 99 are outside.
        return value > reference + windowMillis || value < reference
    }

    fun isSynced(): Boolean = synced

    fun storeBootTime() {
        val now = System.currentTimeMillis()
        val sinceBoot = SystemClock.elapsedRealtime()
        // Device now 10000, drift 500 and 3000 since boot give a virtual boot time of 7500.
        val bootTimeVirtualMillis = now + readLong("clockDrift") - sinceBoot
        val editor = TimeCorrectionSettings.edit()
        editor.putLong("bootDateTime", bootTimeVirtualMillis)
        editor.apply()
        Logger.logInfo("Timenow $now")
        Logger.logInfo("Boot time $bootTimeVirtualMillis")
        // Only this method sets the flag; a server sync leaves it unchanged.
        synced = true
    }

    /*
    Fetch the time from the time sync server and update the boot date-time and clock drift
    if they differ by more than the jitter threshold.
     */
    fun syncWithServer() {
        // Without a stored URL nothing is fetched.
        val url : String = AccountMeterSettings.store.getString("ipv4TimeSyncUrl") ?: return
        // Recalibrate clock drift only when we have a valid time-extraction from a server.
        val req = TimeSyncRequest(url)
        val serverTime = AbstractGetRequest.fetch(url, null)
        val timeFromServer = TimeSyncResponse.parseServerTime(serverTime)
        // Use the server time only if the request succeeded and a time was parsed.
        val serverTimeMillis = listOf(timeFromServer).firstNotNullOfOrNull {
                // -1 marks a response from which no time was parsed.
                if (serverTime.isSuccessful && it != -1L) it else null
            }
        if (serverTimeMillis != null) {
            val trustedNow = serverTimeMillis
            val nowDate = Date()
            // Elapsed time is read after the response arrives, so the request's own delay is not
            // subtracted.
            val bootDateUsingServerTime = trustedNow - SystemClock.elapsedRealtime()
            val drift = bootDateUsingServerTime - readLong("bootDateTime")
            val maxJitter = AccountMeterSettings.store.getLong("jitterThreshold")
            // With a threshold of 1000, a drift of 1500 rewrites both values and a drift of 800
            // leaves them.
            if (abs(drift) > maxJitter) {
                synchronized(lock) {
                    val editor = SettingsEditor(TimeCorrectionSettings, TimeCorrectionSettings.store)
                    editor.putLong("bootDateTime", bootDateUsingServerTime)
                    editor.putLong("clockDrift", trustedNow - nowDate.time)
                    editor.apply()
                }
            }
        }
    }
}
