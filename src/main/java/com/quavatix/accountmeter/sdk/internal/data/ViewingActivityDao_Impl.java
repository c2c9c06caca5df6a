/*
 * Room data-access object for the viewing_activity table. Reads take a pooled RoomSQLiteQuery,
 * bind arguments, and hand it to a callable that CoroutinesRoom.execute runs without the
 * transaction flag and with a cancellation signal. The callable maps the rows and releases the
 * query. Writes pass the list to insert or update callables run with the transaction flag set.
 * Dates cross into SQL as epoch milliseconds through Converters.
 */
package com.quavatix.accountmeter.sdk.internal.data;

import androidx.room.*;
import androidx.room.util.*;
import androidx.sqlite.db.*;

import java.util.Date;
import java.util.List;


import kotlin.coroutines.Continuation;

public final class ViewingActivityDao_Impl implements ViewingActivityDao {
    public final ViewingActivityUpdateAdapter updateAdapter;
    public final ViewingActivityInsertAdapter insertionAdapter;
    public final RoomDatabase database;
    public final Converters converters = new Converters();

    public ViewingActivityDao_Impl(RoomDatabase roomDatabase) {
        this.database = roomDatabase;
        this.insertionAdapter = new ViewingActivityInsertAdapter(this, roomDatabase);
        this.updateAdapter = new ViewingActivityUpdateAdapter(this, roomDatabase);
    }

    public final Object findUnwatchedByServiceId(String serviceId, Continuation serviceProcessorContinuation) {
        // Only rows whose date_watched is NULL come back; SELECT * works here because the
        // named-column callable finds columns by name, not position.
        RoomSQLiteQuery acquire = RoomSQLiteQuery.acquire("SELECT * FROM viewing_activity WHERE service_id = ? AND date_watched IS NULL", 1);
        acquire.bindString(1, serviceId);
        return CoroutinesRoom.execute(this.database, false, DBUtil.createCancellationSignal(), new ViewingActivityNamedQueryCallable(this, acquire), serviceProcessorContinuation);
    }

    public final Object findMatchingId(String serviceId, String profile, String title, String mediaId, String parentMediaId, Date dateWatched, Integer watchTimeSecs, Integer runTimeSecs, String episodeTitle, String episodeNumber, String series, String channel, String device, Continuation continuation) {
        // Fifteen parameters are bound in SQL order. IS treats two NULLs as equal, so a null watch
        // time, date, device or profile matches rows where that column is also NULL. With a media
        // id, only media_id is compared beyond those shared fields. Without one, title and
        // parent_media_id must match under =, where NULL on either side never matches, and the
        // episode, series and channel fields compare with IS.
        RoomSQLiteQuery acquire = RoomSQLiteQuery.acquire("\n        SELECT id \n        FROM viewing_activity \n        WHERE \n            service_id = ? \n            AND watch_time_secs IS ? \n            AND date_watched IS ? \n            AND device IS ? \n            AND profile IS ?\n            AND \n            (\n                (\n                    ? IS NOT NULL\n        \n                    -- Just match on media ID in case metadata fields have changed\n                    AND media_id IS ?\n                )\n                OR\n                (\n                    ? IS NULL\n        \n                    -- We need match on all relevant metadata name fields\n                    AND title = ?\n                    AND parent_media_id = ?\n                    AND episode_title IS ? \n                    AND episode_number IS ? \n                    AND series IS ?\n                    AND channel IS ?\n                )\n            )\n            -- To avoid error: Unused parameter: runTimeSecs, include param in meaningless way\n            AND (NULL == ? IS NULL)\n    ", 15);
        acquire.bindString(1, serviceId);
        if (watchTimeSecs == null) {
            acquire.bindNull(2);
        } else {
            acquire.bindLong(2, (long) watchTimeSecs.intValue());
        }
        this.converters.getClass();
        // dateWatched is compared by its epoch milliseconds, so it must equal the stored value to
        // the millisecond.
        Long millis = Converters.toMillis(dateWatched);
        if (millis == null) {
            acquire.bindNull(3);
        } else {
            acquire.bindLong(3, millis.longValue());
        }
        if (device == null) {
            acquire.bindNull(4);
        } else {
            acquire.bindString(4, device);
        }
        if (profile == null) {
            acquire.bindNull(5);
        } else {
            acquire.bindString(5, profile);
        }
        // The media ID fills the three media-ID parameters of the query
        if (mediaId == null) {
            acquire.bindNull(6);
        } else {
            acquire.bindString(6, mediaId);
        }
        // Example: mediaId "m1" binds "m1" to parameters 6, 7 and 8, making the first branch true
        // when media_id is "m1" and the second branch false; a null mediaId binds NULL to all
        // three, turning the first branch off and the second on.
        if (mediaId == null) {
            acquire.bindNull(7);
        } else {
            acquire.bindString(7, mediaId);
        }
        if (mediaId == null) {
            acquire.bindNull(8);
        } else {
            acquire.bindString(8, mediaId);
        }
        acquire.bindString(9, title);
        if (parentMediaId == null) {
            acquire.bindNull(10);
        } else {
            acquire.bindString(10, parentMediaId);
        }
        if (episodeTitle == null) {
            acquire.bindNull(11);
        } else {
            acquire.bindString(11, episodeTitle);
        }
        if (episodeNumber == null) {
            acquire.bindNull(12);
        } else {
            acquire.bindString(12, episodeNumber);
        }
        if (series == null) {
            acquire.bindNull(13);
        } else {
            acquire.bindString(13, series);
        }
        if (channel == null) {
            acquire.bindNull(14);
        } else {
            acquire.bindString(14, channel);
        }
        // runTimeSecs fills the last parameter, which the SQL reduces to (NULL == ?) IS NULL; that
        // is true for any bound value, so run time never changes the match.
        if (runTimeSecs == null) {
            acquire.bindNull(15);
        } else {
            acquire.bindLong(15, (long) runTimeSecs.intValue());
        }
        return CoroutinesRoom.execute(this.database, false, DBUtil.createCancellationSignal(), new IdListCallable(this, acquire), continuation);
    }

    public final Object getUnsentViewingActivity(Continuation continuation) {
        // The explicit column list fixes the order that ViewingActivityIndexedQueryCallable reads
        // by position; reordering or adding columns here must be mirrored there. Only rows with
        // saved_to_dgp = 0 are returned, and there are no parameters.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT service_id, service_version, profile, date_created, title, date_watched, media_id, parent_media_id, watch_time_secs, run_time_secs, episode_title, episode_number, series, channel, device, artificial_record, saved_to_dgp, id FROM viewing_activity WHERE saved_to_dgp = 0", 0);
        return CoroutinesRoom.execute(this.database, false, DBUtil.createCancellationSignal(), new ViewingActivityIndexedQueryCallable(this, query), continuation);
    }

    public final Object insertAll(List list, Continuation continuation) {
        // Insert and update run with the transaction flag set, unlike the reads.
        return CoroutinesRoom.execute(this.database, true, new InsertViewingActivityCallable(this, list), continuation);
    }

    public final Object updateAll(List list, Continuation continuation) {
        return CoroutinesRoom.execute(this.database, true, new UpdateViewingActivityCallable(this, list), continuation);
    }
}
