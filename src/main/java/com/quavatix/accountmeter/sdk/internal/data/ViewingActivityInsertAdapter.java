/*
 * Writes viewing activity records into the viewing_activity table: createQuery gives an
 * eighteen-column insert and bind fills its placeholders from one record, turning the two dates
 * into milliseconds through the dao's converters. Room's insertion base class compiles the query
 * and calls bind once per record. InsertViewingActivityCallable in this package reaches this
 * adapter through the dao's insertionAdapter field inside a transaction.
 */
package com.quavatix.accountmeter.sdk.internal.data;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

public final class ViewingActivityInsertAdapter extends EntityInsertionAdapter<ViewingActivity> {
    /**
     * The owning dao object, read only for its converters field despite the field's name.
     */
    public final ViewingActivityDao_Impl database;

    public ViewingActivityInsertAdapter(ViewingActivityDao_Impl database, RoomDatabase __db) {
        super(__db);
        this.database = database;
    }

    @Override // androidx.room.EntityInsertionAdapter
    public final String createQuery() {
        // nullif turns an id of 0 into NULL so the database picks the id; OR ABORT makes a
        // conflicting row fail the insert with an error.
        return "INSERT OR ABORT INTO `viewing_activity` (`service_id`,`service_version`,`profile`,`date_created`,`title`,`date_watched`,`media_id`,`parent_media_id`,`watch_time_secs`,`run_time_secs`,`episode_title`,`episode_number`,`series`,`channel`,`device`,`artificial_record`,`saved_to_dgp`,`id`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,nullif(?, 0))";
    }

    @Override // androidx.room.EntityInsertionAdapter
    public final void bind(SupportSQLiteStatement statement, ViewingActivity value) {
        // Service id and title (index 5) are bound without a null check, so every record must
        // carry both; the other text columns store NULL when their getter returns null.
        statement.bindString(1, value.getServiceId());
        if (value.getServiceVersion() == null) {
            statement.bindNull(2);
        } else {
            statement.bindString(2, value.getServiceVersion());
        }
        if (value.getProfile() == null) {
            statement.bindNull(3);
        } else {
            statement.bindString(3, value.getProfile());
        }
        Long long__tmp = this.database.converters.toMillis(value.getDateCreated());
        if (long__tmp == null) {
            statement.bindNull(4);
        } else {
            statement.bindLong(4, long__tmp.longValue());
        }
        statement.bindString(5, value.getTitle());
        Long long__tmp_1 = this.database.converters.toMillis(value.getDateWatched());
        if (long__tmp_1 == null) {
            statement.bindNull(6);
        } else {
            statement.bindLong(6, long__tmp_1.longValue());
        }
        if (value.getMediaId() == null) {
            statement.bindNull(7);
        } else {
            statement.bindString(7, value.getMediaId());
        }
        if (value.getParentMediaId() == null) {
            statement.bindNull(8);
        } else {
            statement.bindString(8, value.getParentMediaId());
        }
        if (value.getWatchTimeSecs() == null) {
            statement.bindNull(9);
        } else {
            // Unboxed with intValue and widened for bindLong, so a watch time of 125 seconds is
            // stored as the integer 125; null was already sent to bindNull above.
            statement.bindLong(9, value.getWatchTimeSecs().intValue());
        }
        if (value.getRunTimeSecs() == null) {
            statement.bindNull(10);
        } else {
            statement.bindLong(10, value.getRunTimeSecs().intValue());
        }
        if (value.getEpisodeTitle() == null) {
            statement.bindNull(11);
        } else {
            statement.bindString(11, value.getEpisodeTitle());
        }
        if (value.getEpisodeNumber() == null) {
            statement.bindNull(12);
        } else {
            statement.bindString(12, value.getEpisodeNumber());
        }
        if (value.getSeries() == null) {
            statement.bindNull(13);
        } else {
            statement.bindString(13, value.getSeries());
        }
        if (value.getChannel() == null) {
            statement.bindNull(14);
        } else {
            statement.bindString(14, value.getChannel());
        }
        if (value.getDevice() == null) {
            statement.bindNull(15);
        } else {
            statement.bindString(15, value.getDevice());
        }
        // Both flags are stored as 1 for true and 0 for false.
        statement.bindLong(16, value.getArtificialRecord() ? 1L : 0L);
        statement.bindLong(17, value.getSavedToDgp() ? 1L : 0L);
        statement.bindLong(18, value.getId());
    }
}
