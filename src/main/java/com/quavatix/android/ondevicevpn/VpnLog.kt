package com.quavatix.android.ondevicevpn

/**
 * Every method ignores its arguments, so logging calls have no effect.
 */
object VpnLog {

    fun logMessage(message: String) {
    }

    fun logError(message: String, throwable: Throwable) {
    }

    fun logEvent(message: String) {
    }

}
