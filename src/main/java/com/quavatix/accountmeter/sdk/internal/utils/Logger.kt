package com.quavatix.accountmeter.sdk.internal.utils

// Debug output is disabled; these calls do nothing.
object Logger {
    /**
     * Callers still build their message strings, although nothing is output.
     */
    fun logDebug(msg: String) {
    }

    fun logInfo(msg: String) {
    }

    fun logError(msg: String) {
    }
}
