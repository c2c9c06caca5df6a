/*
 * Reads the rows of a bound profile query into a list of ProfileEntity objects, using the DAO's
 * database and converters. Column positions are looked up by name once, each row's creation millis
 * become a Date, and the cursor and pooled query are released when reading ends.
 */
package com.quavatix.accountmeter.sdk.internal.data;

import androidx.room.*;
import androidx.room.util.*;
import androidx.sqlite.db.*;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.Callable;

public final class ServiceProfileListCallable implements Callable {
    public final RoomSQLiteQuery query;
    public final ServiceProfileDao repository;

    public ServiceProfileListCallable(ServiceProfileDao serviceProfileDao, RoomSQLiteQuery query) {
        this.repository = serviceProfileDao;
        this.query = query;
    }

    @Override
    public final Object call() {
        Cursor cursor = DBUtil.query(this.repository.database, this.query, false, null);
        try {
            // getColumnIndexOrThrow throws when the result lacks one of these columns, so the
            // query must return all five.
            int columnIndexOrThrow = CursorUtil.getColumnIndexOrThrow(cursor, "service_id");
            int columnIndexOrThrow2 = CursorUtil.getColumnIndexOrThrow(cursor, "date_created");
            int columnIndexOrThrow3 = CursorUtil.getColumnIndexOrThrow(cursor, "profile_name");
            int columnIndexOrThrow4 = CursorUtil.getColumnIndexOrThrow(cursor, "profile_id");
            int columnIndexOrThrow5 = CursorUtil.getColumnIndexOrThrow(cursor, "id");
            ArrayList arrayList = new ArrayList(cursor.getCount());
            while (cursor.moveToNext()) {
                String serviceId = cursor.getString(columnIndexOrThrow);
                Long createdMillis = cursor.isNull(columnIndexOrThrow2) ? null : Long.valueOf(cursor.getLong(columnIndexOrThrow2));
                this.repository.converters.getClass();
                Date date = Converters.toDate(createdMillis);
                // A NULL date_created fails the whole read with IllegalStateException rather than
                // skipping that row.
                if (date != null) {
                    arrayList.add(new ProfileEntity(serviceId, date, cursor.getString(columnIndexOrThrow3), cursor.getString(columnIndexOrThrow4), cursor.getLong(columnIndexOrThrow5)));
                } else {
                    throw new IllegalStateException("Expected NON-NULL 'java.util.Date', but it was NULL.");
                }
            }
            return arrayList;
        } finally {
            cursor.close();
            // Releasing hands the query back to Room's pool; running this callable again would
            // read a query already returned.
            this.query.release();
        }
    }
}
