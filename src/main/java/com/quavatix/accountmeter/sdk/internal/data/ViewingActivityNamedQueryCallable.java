/*
 * Maps the rows of a viewing_activity query into ViewingActivity objects, locating each of the
 * eighteen columns by name so the query's column order does not matter. The DAO passes it the
 * SELECT * query for a service's rows that have no watch date. Every column index is resolved once
 * before the loop, each row is converted with the DAO's converters, and the cursor and pooled
 * query are released in a finally block whatever happens.
 */
package com.quavatix.accountmeter.sdk.internal.data;

import androidx.room.*;
import androidx.room.util.*;
import androidx.sqlite.db.*;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.Callable;

public final class ViewingActivityNamedQueryCallable implements Callable {
    public final ViewingActivityDao_Impl dao;
    public final RoomSQLiteQuery query;

    public ViewingActivityNamedQueryCallable(ViewingActivityDao_Impl viewingActivityDao, RoomSQLiteQuery query) {
        this.dao = viewingActivityDao;
        this.query = query;
    }

    // Reads rows by column name
    @Override
    public final Object call() {
        boolean artificialRecord;
        boolean savedToDgp;
        Cursor cursor = DBUtil.query(this.dao.database, this.query, false, null);
        try {
            // Each lookup throws when its column is absent, so a query missing any of these
            // eighteen fails before any row is read; extra columns are simply not read.
            int columnIndexOrThrow = CursorUtil.getColumnIndexOrThrow(cursor, "service_id");
            int columnIndexOrThrow2 = CursorUtil.getColumnIndexOrThrow(cursor, "service_version");
            int columnIndexOrThrow3 = CursorUtil.getColumnIndexOrThrow(cursor, "profile");
            int columnIndexOrThrow4 = CursorUtil.getColumnIndexOrThrow(cursor, "date_created");
            int columnIndexOrThrow5 = CursorUtil.getColumnIndexOrThrow(cursor, "title");
            int columnIndexOrThrow6 = CursorUtil.getColumnIndexOrThrow(cursor, "date_watched");
            int columnIndexOrThrow7 = CursorUtil.getColumnIndexOrThrow(cursor, "media_id");
            int columnIndexOrThrow8 = CursorUtil.getColumnIndexOrThrow(cursor, "parent_media_id");
            int columnIndexOrThrow9 = CursorUtil.getColumnIndexOrThrow(cursor, "watch_time_secs");
            int columnIndexOrThrow10 = CursorUtil.getColumnIndexOrThrow(cursor, "run_time_secs");
            int columnIndexOrThrow11 = CursorUtil.getColumnIndexOrThrow(cursor, "episode_title");
            int columnIndexOrThrow12 = CursorUtil.getColumnIndexOrThrow(cursor, "episode_number");
            int columnIndexOrThrow13 = CursorUtil.getColumnIndexOrThrow(cursor, "series");
            int columnIndexOrThrow14 = CursorUtil.getColumnIndexOrThrow(cursor, "channel");
            int columnIndexOrThrow15 = CursorUtil.getColumnIndexOrThrow(cursor, "device");
            int columnIndexOrThrow16 = CursorUtil.getColumnIndexOrThrow(cursor, "artificial_record");
            int columnIndexOrThrow17 = CursorUtil.getColumnIndexOrThrow(cursor, "saved_to_dgp");
            int columnIndexOrThrow18 = CursorUtil.getColumnIndexOrThrow(cursor, "id");
            // The list is sized to the row count up front; an empty result returns an empty list.
            ArrayList arrayList = new ArrayList(cursor.getCount());
            while (cursor.moveToNext()) {
                // service_id and title are read with no NULL check, while the other text columns
                // map NULL to null explicitly.
                String serviceId = cursor.getString(columnIndexOrThrow);
                String serviceVersion = cursor.isNull(columnIndexOrThrow2) ? null : cursor.getString(columnIndexOrThrow2);
                String profile = cursor.isNull(columnIndexOrThrow3) ? null : cursor.getString(columnIndexOrThrow3);
                // date_created holds epoch milliseconds, e.g. 1000 becomes a Date one second after
                // the epoch; NULL becomes a null Date.
                Long createdMillis = cursor.isNull(columnIndexOrThrow4) ? null : Long.valueOf(cursor.getLong(columnIndexOrThrow4));
                this.dao.converters.getClass();
                Date dateCreated = Converters.toDate(createdMillis);
                // A null creation date rejects the whole read: the IllegalStateException below
                // leaves the loop, and rows already mapped are discarded.
                if (dateCreated != null) {
                    String title = cursor.getString(columnIndexOrThrow5);
                    Long watchedMillis = cursor.isNull(columnIndexOrThrow6) ? null : Long.valueOf(cursor.getLong(columnIndexOrThrow6));
                    this.dao.converters.getClass();
                    // date_watched may be NULL and then stays null, unlike date_created.
                    Date dateWatched = Converters.toDate(watchedMillis);
                    String mediaId = cursor.isNull(columnIndexOrThrow7) ? null : cursor.getString(columnIndexOrThrow7);
                    String parentMediaId = cursor.isNull(columnIndexOrThrow8) ? null : cursor.getString(columnIndexOrThrow8);
                    // Integer columns keep NULL as null rather than 0, so a missing watch or run
                    // time stays distinct from zero.
                    Integer watchTimeSecs = cursor.isNull(columnIndexOrThrow9) ? null : Integer.valueOf(cursor.getInt(columnIndexOrThrow9));
                    Integer runTimeSecs = cursor.isNull(columnIndexOrThrow10) ? null : Integer.valueOf(cursor.getInt(columnIndexOrThrow10));
                    String episodeTitle = cursor.isNull(columnIndexOrThrow11) ? null : cursor.getString(columnIndexOrThrow11);
                    String episodeNumber = cursor.isNull(columnIndexOrThrow12) ? null : cursor.getString(columnIndexOrThrow12);
                    String series = cursor.isNull(columnIndexOrThrow13) ? null : cursor.getString(columnIndexOrThrow13);
                    String channel = cursor.isNull(columnIndexOrThrow14) ? null : cursor.getString(columnIndexOrThrow14);
                    String device = cursor.isNull(columnIndexOrThrow15) ? null : cursor.getString(columnIndexOrThrow15);
                    // Flags map any nonzero integer to true and 0 to false, e.g. a stored 1 gives
                    // artificialRecord true.
                    if (cursor.getInt(columnIndexOrThrow16) != 0) {
                        artificialRecord = true;
                    } else {
                        artificialRecord = false;
                    }
                    if (cursor.getInt(columnIndexOrThrow17) != 0) {
                        savedToDgp = true;
                    } else {
                        savedToDgp = false;
                    }
                    ViewingActivity viewingActivity = new ViewingActivity(serviceId, serviceVersion, profile, dateCreated, title, dateWatched, mediaId, parentMediaId, watchTimeSecs, runTimeSecs, episodeTitle, episodeNumber, series, channel, device, artificialRecord, savedToDgp);
                    // The id is applied through setId after construction, since the constructor
                    // does not take it.
                    viewingActivity.setId(cursor.getLong(columnIndexOrThrow18));
                    arrayList.add(viewingActivity);
                } else {
                    throw new IllegalStateException("Expected NON-NULL 'java.util.Date', but it was NULL.");
                }
            }
            return arrayList;
        } finally {
            cursor.close();
            // The cursor closes first, then the query returns to Room's pool; running this
            // callable again would use a query already released.
            this.query.release();
        }
    }
}
