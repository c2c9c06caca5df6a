package com.quavatix.accountmeter.sdk.internal.settings

import android.os.Build

/** Reads device-specific settings: regular expressions matched against "manufacturer model Android version". */
object SettingsHelper {
    fun parseBoolean(pattern: String?): Boolean {
        if (pattern.isNullOrEmpty()) return false
        return try {
            // Matches anywhere in the text. Example: "Android 1[0-9]" matches releases 10 to 19.
            // Empty or invalid patterns give false.
            Regex(pattern).containsMatchIn("${Build.MANUFACTURER} ${Build.MODEL} Android ${Build.VERSION.RELEASE}")
        } catch (e: Exception) {
            false
        }
    }
}
