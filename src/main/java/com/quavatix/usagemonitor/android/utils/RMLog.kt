package com.quavatix.usagemonitor.android.utils

/*
 * This is a null implementation of the logging utility.
 */
object RMLog {

    /**
     * Every method throws its message away, so these log calls do nothing.
     */
    @JvmStatic
    fun logE(msg: String) {}

    @JvmStatic
    fun logV(msg: String) {}

    @JvmStatic
    fun logW(msg: String) {}
}
