/*
 * Reads the rows of the sync_activity query built in SyncActivityDao_Impl.getUnsentSyncActivity
 * and turns each into a SyncActivityRecord. Each column is taken by position, and the dates go
 * through Converters. The trigger, result and sync type strings must match enum names exactly. An
 * unknown name or a null date throws, so the call fails and returns no partial list. The cursor is
 * closed and the query released at the end of call(), so an instance serves a single call.
 */
package com.quavatix.accountmeter.sdk.internal.data;

import android.database.Cursor;

import androidx.room.RoomSQLiteQuery;
import androidx.room.util.DBUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.Callable;

public final class SyncActivityQueryCallable implements Callable {

    /**
     * The DAO acquires this query and call() releases it.
     */
    public final RoomSQLiteQuery query;
    public final SyncActivityDao_Impl viewingActivityDao;

    public SyncActivityQueryCallable(SyncActivityDao_Impl viewingActivityDao, RoomSQLiteQuery query) {
        this.viewingActivityDao = viewingActivityDao;
        this.query = query;
    }

    @Override // java.util.concurrent.Callable
    public final Object call() throws Exception {
        SyncTrigger sessionType;
        SyncActivityResult syncActivityResult;
        SyncMode syncMode;
        // False means the cursor is read as it is, not copied into memory first.
        Cursor cursor = DBUtil.query(this.viewingActivityDao.database, this.query, false, null);
        try {
            // Sized to the row count; with no matching rows the loop is skipped and an empty list
            // is returned.
            ArrayList list = new ArrayList(cursor.getCount());
            while (cursor.moveToNext()) {
                String id = cursor.getString(0);
                String channel = cursor.isNull(1) ? null : cursor.getString(1);
                // A null column becomes a null Long. If the converter then gives a null Date, the
                // whole read throws rather than skipping the row.
                Long l = cursor.isNull(2) ? null : Long.valueOf(cursor.getLong(2));
                this.viewingActivityDao.converters.getClass();
                Date startDate = Converters.toDate(l);
                if (startDate == null) {
                    throw new IllegalStateException("Expected NON-NULL 'java.util.Date', but it was NULL.");
                }
                // End date follows the same rule as the start date.
                Long l2 = cursor.isNull(3) ? null : Long.valueOf(cursor.getLong(3));
                this.viewingActivityDao.converters.getClass();
                Date endDate = Converters.toDate(l2);
                if (endDate == null) {
                    throw new IllegalStateException("Expected NON-NULL 'java.util.Date', but it was NULL.");
                }
                SyncActivityDao_Impl syncActivityDaoImpl = this.viewingActivityDao;
                String string = cursor.getString(4);
                syncActivityDaoImpl.getClass();
                // The match is case-sensitive, so a stored "manual" is unknown and throws
                // IllegalArgumentException, which ends the whole read.
                switch (string) {
                    case "Manual":
                        sessionType = SyncTrigger.Manual;
                        break;
                    case "Initial":
                        sessionType = SyncTrigger.Initial;
                        break;
                    case "Periodic":
                        sessionType = SyncTrigger.Periodic;
                        break;
                    default:
                        throw new IllegalArgumentException("Can't convert value to enum, unknown value: ".concat(string));
                }
                SyncActivityDao_Impl viewingActivityDaoImpl2 = this.viewingActivityDao;
                String string2 = cursor.getString(5);
                viewingActivityDaoImpl2.getClass();
                // Four result names are accepted, and any other text throws just as the trigger
                // does.
                switch (string2) {
                    case "InternalError":
                        syncActivityResult = SyncActivityResult.InternalError;
                        break;
                    case "Success":
                        syncActivityResult = SyncActivityResult.Success;
                        break;
                    case "ConnectivityIssue":
                        syncActivityResult = SyncActivityResult.ConnectivityIssue;
                        break;
                    case "NeedsReconnection":
                        syncActivityResult = SyncActivityResult.NeedsReconnection;
                        break;
                    default:
                        throw new IllegalArgumentException("Can't convert value to enum, unknown value: ".concat(string2));
                }
                SyncActivityDao_Impl viewingActivityDaoImpl3 = this.viewingActivityDao;
                String string3 = cursor.getString(6);
                viewingActivityDaoImpl3.getClass();
                // Rows from before the 33 to 34 migration hold the column default 'Normal', so
                // they map to SyncMode.Normal.
                if (string3.equals("Normal")) {
                    syncMode = SyncMode.Normal;
                } else {
                    if (!string3.equals("Deep")) {
                        throw new IllegalArgumentException("Can't convert value to enum, unknown value: ".concat(string3));
                    }
                    syncMode = SyncMode.Deep;
                }
                // Message is the only text column here that is checked for null before reading.
                String message = cursor.isNull(7) ? null : cursor.getString(7);
                // Any non-zero integer counts as saved. The query's WHERE saved_to_dgp = 0 makes
                // this false for each row it returns.
                boolean flag = cursor.getInt(8) != 0;
                SyncActivityRecord record = new SyncActivityRecord(id, channel, startDate, endDate, sessionType, syncActivityResult, syncMode, message);
                // The constructor does not take the saved flag or the id, so they are set after
                // it.
                record.setSavedToDgp(flag);
                // Id is read from the last column, index 9.
                record.setId(cursor.getLong(9));
                list.add(record);
            }
            return list;
        } finally {
            // This runs even when a conversion throws, so a failed read still closes the cursor
            // and returns the query to Room's pool.
            cursor.close();
            this.query.release();
        }
    }
}
