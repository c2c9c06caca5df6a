/*
 * Reads viewing_activity rows into ViewingActivity objects by fixed column position, using the
 * DAO's database and converters. The DAO uses it with its saved_to_dgp = 0 query, whose explicit
 * column list supplies positions 0 to 17. The cursor is closed and the pooled query released in a
 * finally block, whether reading succeeds or throws.
 */
package com.quavatix.accountmeter.sdk.internal.data;

import androidx.room.*;
import androidx.room.util.*;
import androidx.sqlite.db.*;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.Callable;

public final class ViewingActivityIndexedQueryCallable implements Callable {
    public final ViewingActivityDao_Impl dao;
    public final RoomSQLiteQuery query;

    public ViewingActivityIndexedQueryCallable(ViewingActivityDao_Impl viewingActivityDao, RoomSQLiteQuery query) {
        this.dao = viewingActivityDao;
        this.query = query;
    }

    // Reads rows by column position
    @Override
    public final Object call() {
        Cursor cursor = DBUtil.query(this.dao.database, this.query, false, null);
        try {
            ArrayList arrayList = new ArrayList(cursor.getCount());
            while (cursor.moveToNext()) {
                // Positions follow that SELECT list: 0 service_id, 3 date_created, 4 title, 5
                // date_watched, and so on up to 17 id.
                String serviceId = cursor.getString(0);
                String serviceVersion = cursor.isNull(1) ? null : cursor.getString(1);
                String profile = cursor.isNull(2) ? null : cursor.getString(2);
                Long createdMillis = cursor.isNull(3) ? null : Long.valueOf(cursor.getLong(3));
                this.dao.converters.getClass();
                Date dateCreated = Converters.toDate(createdMillis);
                // A NULL date_created aborts the whole read with IllegalStateException, while a
                // NULL date_watched just stays null.
                if (dateCreated != null) {
                    String title = cursor.getString(4);
                    Long watchedMillis = cursor.isNull(5) ? null : Long.valueOf(cursor.getLong(5));
                    this.dao.converters.getClass();
                    Date dateWatched = Converters.toDate(watchedMillis);
                    String mediaId = cursor.isNull(6) ? null : cursor.getString(6);
                    String parentMediaId = cursor.isNull(7) ? null : cursor.getString(7);
                    Integer watchTimeSecs = cursor.isNull(8) ? null : Integer.valueOf(cursor.getInt(8));
                    Integer runTimeSecs = cursor.isNull(9) ? null : Integer.valueOf(cursor.getInt(9));
                    String episodeTitle = cursor.isNull(10) ? null : cursor.getString(10);
                    String episodeNumber = cursor.isNull(11) ? null : cursor.getString(11);
                    String series = cursor.isNull(12) ? null : cursor.getString(12);
                    String channel = cursor.isNull(13) ? null : cursor.getString(13);
                    String device = cursor.isNull(14) ? null : cursor.getString(14);
                    // Any nonzero stored value counts as true, e.g. 1 or 2 give true and only 0
                    // gives false; saved_to_dgp at position 16 is read the same way.
                    boolean artificialRecord = true;
                    if (cursor.getInt(15) == 0) {
                        artificialRecord = false;
                    }
                    ViewingActivity viewingActivity = new ViewingActivity(serviceId, serviceVersion, profile, dateCreated, title, dateWatched, mediaId, parentMediaId, watchTimeSecs, runTimeSecs, episodeTitle, episodeNumber, series, channel, device, artificialRecord, cursor.getInt(16) != 0);
                    // The id is not a constructor argument, so it is set after construction from
                    // position 17.
                    viewingActivity.setId(cursor.getLong(17));
                    arrayList.add(viewingActivity);
                } else {
                    throw new IllegalStateException("Expected NON-NULL 'java.util.Date', but it was NULL.");
                }
            }
            return arrayList;
        } finally {
            cursor.close();
            // The query returns to Room's pool after the cursor closes and must not be used after
            // this.
            this.query.release();
        }
    }
}
