/*
 * Reads the server clock from a time sync reply and converts it to milliseconds.
 */
package com.quavatix.accountmeter.sdk.internal.network

import com.quavatix.accountmeter.sdk.internal.utils.Logger
import org.json.JSONException

class TimeSyncResponse(genericResponse: HttpResponse) {

    /** The server's time in milliseconds, or -1 when none was read. */
    val serverTimeMillis: Long = parseServerTime(genericResponse)

    companion object {
        // Only a response whose isSuccessful is true and that carries a JSON payload is read.
        // ServerTimeUtc is taken as seconds, possibly fractional, so 1.5 becomes 1500, and toLong
        // drops any leftover fraction of a millisecond.
        fun parseServerTime(genericResponse: HttpResponse): Long {
            var serverTimeMillis = -1L
            if (genericResponse.isSuccessful) {
                try {
                    val payload = genericResponse.json
                    if (payload != null) {
                        val utcSeconds = payload.getDouble("ServerTimeUtc")
                        serverTimeMillis = (utcSeconds * 1000.0).toLong()
                    }
                } catch (e: JSONException) {
                    // A missing or non-numeric ServerTimeUtc is logged and leaves the result at
                    // -1.
                    Logger.logDebug("Error parsing Time Sync JSON " + e.message)
                }
            }
            return serverTimeMillis
        }
    }
}
