/*
 * Formats a Date in the device's current time zone as "yyyy/MM/dd HH:mm:ss.SSS", followed by an
 * explicit UTC offset such as " +05:30".
 */
package com.quavatix.accountmeter.sdk.internal.utils

import android.annotation.SuppressLint
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import kotlin.math.abs

object TimestampFormatter {

    @JvmStatic
    fun format(date: Date): String {
        return formatWithTimezone(date)
    }

    @Synchronized
    fun formatWithTimezone(date: Date): String {
        val locale = Locale.US
        @SuppressLint("SimpleDateFormat") val timeFormat: DateFormat = SimpleDateFormat(DATE_FORMAT, locale)
        val timeZone: TimeZone = Calendar.getInstance().timeZone
        // getOffset is taken at the given instant, so daylight saving in effect on that date is
        // included.
        val offset: Int = timeZone.getOffset(date.time)
        val sign = if (offset >= 0) "+" else "-"
        // Hours and minutes come from the absolute offset, with the sign added separately.
        // Example: -19800000 ms gives 5 h and 30 min, rendered as " -05:30".
        val hours = abs(offset) / 3600000
        val minutes = abs(offset) / 60000 % 60
        val offsetText = String.format(locale, " %s%02d:%02d", sign, hours, minutes)
        timeFormat.timeZone = timeZone
        return timeFormat.format(date) + offsetText
    }

    private const val DATE_FORMAT = "yyyy/MM/dd HH:mm:ss.SSS"
}
