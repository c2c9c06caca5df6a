package com.quavatix.usagemonitorlib.android.ui.utils

import android.util.Log

/** The app's log. */
object AppLogger {
    private const val TAG = "UsageMonitorApp"

    fun log(message: String) {
        Log.d(TAG, message)
    }

    fun info(message: String) {
        Log.i(TAG, message)
    }

    fun error(message: String) {
        Log.e(TAG, message)
    }

    fun logError(message: String) = error(message)
}
