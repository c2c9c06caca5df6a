package com.quavatix.usagemonitor.android.utils

import com.quavatix.usagemonitor.android.UMSDK
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import java.util.Date

internal object ErrorLogger {
    private var errors = JSONArray()

    /**
     * The first element is the class name and message, then one "Class.method (File:line)" line
     * per frame.
     */
    private fun stackTraceToJson(t: Throwable): JSONArray {
        var stBuilder = JSONArray()
        val st = t.getStackTrace()
        stBuilder.put(t.javaClass.name + ": " + t.message)
        for (el in st) {
            stBuilder.put(
                el.className + "." + el.methodName + " (" + el.fileName + ":" + el.lineNumber + ")"
            )
        }

        return stBuilder
    }

    /**
     * Create an entry in the error log.
     */
    private fun recordError(errStr: String, e: Throwable? = null) {
        try {
            val jError = JSONObject()

            e?.let {
                jError.put("stacktrace", stackTraceToJson(it))
            }
            // The virtual clock is used only once it is ready. Otherwise the wall-clock time is
            // formatted.
            if (UMSDK.isSDKActivated() && VirtualClock.initialised) {
                VirtualClock.createRealtimeTimestamp(90).appendToJson(jError, "time")
            } else {
                jError.put("time", DateFormatter.format(Date()))
            }
            jError.put("message", errStr)
            synchronized(ErrorLogger) {
                errors.put(jError)
            }
            // But also, let's log it
            if (e != null)
                RMLog.logE("$errStr ${e.message}")
            else
                RMLog.logE(errStr)
        } catch (_: JSONException) {}
    }

    /**
     * Copying and resetting happen in one locked block, so no entry is lost or returned twice.
     * This also resets the limit in reportError.
     */
    fun getAndClearErrors(): JSONArray {
        val toReturn = JSONArray()
        val count: Int
        synchronized(ErrorLogger) {
            count = errors.length()
            for (i in 0..<count) {
                try {
                    toReturn.put(errors.get(i))
                } catch (_: JSONException) {}
            }
            errors = JSONArray()
        }
        return toReturn
    }

    /**
     * Add an error or other notable event to the error log. If the event relates to a
     * Throwable then pass this along too.
     */
    @JvmOverloads
    fun reportError(message: String, e: Throwable? = null) {
        // Only the first 10 errors are kept; one more entry marks that the limit was reached.
        val count: Int
        synchronized(ErrorLogger) {
            count = errors.length()
        }
        // Example: counts 0 to 9 record errors, count 10 adds the marker as the eleventh entry,
        // and later calls add nothing until getAndClearErrors.
        if (count < 10) {
            recordError(message, e)
        } else if (count == 10) {
            recordError("Maximum error count exceeded. No more errors will be reported in this DGP.")
        }
    }

}
