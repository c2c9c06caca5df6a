package com.quavatix.usagemonitor.android.utils

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import kotlin.math.abs

/** Formats times as the server reads them: "yyyy/MM/dd HH:mm:ss.SSS +hh:mm" in the device's time zone. */
object DateFormatter {
    @Synchronized
    fun format(date: Date): String {
        val timeZone = TimeZone.getDefault()
        val format = SimpleDateFormat("yyyy/MM/dd HH:mm:ss.SSS", Locale.US)
        format.timeZone = timeZone
        val offset = timeZone.getOffset(date.time)
        val sign = if (offset >= 0) "+" else "-"
        return format.format(date) + String.format(Locale.US, " %s%02d:%02d", sign, abs(offset) / 3600000, abs(offset) / 60000 % 60)
    }
}
