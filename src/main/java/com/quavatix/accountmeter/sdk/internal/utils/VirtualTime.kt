package com.quavatix.accountmeter.sdk.internal.utils

import java.util.Date

/**
 * Wraps a date already shifted into virtual time.
 */
class VirtualTime(val virtualTime: Date) {
    fun format(): String {
        return TimestampFormatter.format(this.virtualTime)
    }
}
