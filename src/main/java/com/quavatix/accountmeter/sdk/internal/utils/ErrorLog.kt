/*
 * Buffers error and event records in memory as JSON objects. Each record holds a message, a time
 * and an optional stack trace. drainErrors hands back the records and empties the buffer.
 * recordError caps the buffer: it saves normally below ten entries, adds one "maximum" notice at
 * exactly ten, and ignores everything after that until a drain. All reads and writes of errors are
 * done under synchronized(this).
 */
package com.quavatix.accountmeter.sdk.internal.utils

import com.quavatix.accountmeter.sdk.internal.settings.InternalSettings
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import java.util.Date

object ErrorLog {
    /**
     * This field is reassigned by drainErrors, so it is only touched while holding the object's
     * lock.
     */
    private var errors: JSONArray = JSONArray() // for saving errors

    /**
     * Entries are copied into a new array before the buffer is replaced. The caller gets its own
     * array, and entries that fail to read are skipped.
     */
    fun drainErrors(): JSONArray {
        val currentErrors = JSONArray()
        synchronized(this) {
            for (i in 0 until errors.length()) {
                try {
                    currentErrors.put(errors[i])
                } catch (_: JSONException) {
                }
            }
            errors = JSONArray()
        }
        return currentErrors
    }

    /**
     * saveError applies no cap itself; only recordError limits the count. A JSONException discards
     * the entry entirely.
     */
    fun saveError(message: String, e: Throwable?) {
        try {
            val error = JSONObject()

            if (e != null) {
                error.put("stacktrace", buildStackTraceJson(e))
            }

            // The time comes from ClockSync.recalibrate() only when the "sdkActivated" setting is
            // true and the clock is synced. Otherwise the device clock is used, formatted by
            // TimestampFormatter.
            var checkedInternet: Boolean = false;
            if (InternalSettings.getBoolean("sdkActivated")) {
                if (ClockSync.isSynced()) {
                    checkedInternet = true
                    val time = ClockSync.recalibrate()
                    error.put("time", time.format())
                }
            }

            if (!checkedInternet) {
                error.put("time", TimestampFormatter.format(Date()))
            }

            error.put("message", message)

            // Thread safe access to data
            synchronized(this) { errors.put(error) }

            if (e != null) { // Error
                Logger.logDebug(message + " " + e.message)
            } else { // Event
                Logger.logDebug(message)
            }
        } catch (_: JSONException) {
        }
    }

    @JvmStatic
    fun reportError(details: String) {
        recordError(details, null)
    }

    /**
     * Example: with 9 entries a call saves the 10th. The next call sees 10 and adds the notice,
     * making 11. Later calls see 11 and do nothing.
     */
    fun recordError(message: String, e: Throwable?) {
        val errorCount: Int
        synchronized(this) { errorCount = errors.length() }
        if (errorCount < 10) {
            saveError(message, e)
        } else if (errorCount == 10) {
            saveError("Maximum error count exceeded. No more errors will be reported in this DGP.", null)
        }
    }

    @JvmStatic
    fun buildStackTraceJson(e: Throwable): JSONArray {
        val stack = JSONArray()
        val stackArray = e.stackTrace
        stack.put(e.javaClass.name + ": " + e.message)
        for (s in stackArray) {
            stack.put(s.className + "." + s.methodName + " (" + s.fileName + ":" + s.lineNumber + ")")
        }
        return stack
    }
}
