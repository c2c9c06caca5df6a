package com.quavatix.usagemonitorlib.android.ui.utils

import java.text.DateFormat
import java.util.Date

/** Dates as the app shows them: the date and time in the device's locale. */
object DateFormatter {
    fun format(date: Date): String = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(date)

    fun formatDate(date: Date): String = format(date)
}
