/*
 * Converts between java.util.Date and epoch-millisecond Long values for database columns, passing
 * null through unchanged in both directions.
 */
package com.quavatix.accountmeter.sdk.internal.data;

import java.util.Date;

public final class Converters {
    public static Long toMillis(Date date) {
        if (date != null) {
            return Long.valueOf(date.getTime());
        }
        return null;
    }

    public static Date toDate(Long l) {
        if (l != null) {
            return new Date(l.longValue());
        }
        return null;
    }
}
