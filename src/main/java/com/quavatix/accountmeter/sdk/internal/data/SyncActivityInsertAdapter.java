/*
 * Writes sync activity records into the sync_activity table: createQuery gives the insert
 * statement and bind fills its ten placeholders from one record. Dates become milliseconds through
 * the converters reached via the dao object, and enums become fixed strings. Room's insertion base
 * class compiles the query and calls bind once per record, so the placeholder indexes in bind must
 * stay in the same order as the column list.
 */
package com.quavatix.accountmeter.sdk.internal.data;

import androidx.room.EntityInsertionAdapter;
import androidx.sqlite.db.SupportSQLiteStatement;

public final class SyncActivityInsertAdapter extends EntityInsertionAdapter<SyncActivityRecord> {
    public final SyncActivityDao_Impl converters;

    public SyncActivityInsertAdapter(SyncActivityDao_Impl converters, AccountMeterDatabase __db) {
        super(__db);
        this.converters = converters;
    }

    @Override // androidx.room.EntityInsertionAdapter
    public final String createQuery() {
        // OR ABORT makes a constraint conflict fail the statement with an error; nullif turns an
        // id of 0 into NULL so the database assigns the id, while any other id is stored as given.
        return "INSERT OR ABORT INTO `sync_activity` (`service_id`,`service_version`,`start_date`,`end_date`,`trigger`,`result`,`sync_type`,`message`,`saved_to_dgp`,`id`) VALUES (?,?,?,?,?,?,?,?,?,nullif(?, 0))";
    }

    @Override // androidx.room.EntityInsertionAdapter
    public final void bind(SupportSQLiteStatement statement, SyncActivityRecord value) {
        statement.bindString(1, value.getServiceId());
        if (value.getServiceVersion() == null) {
            statement.bindNull(2);
        } else {
            statement.bindString(2, value.getServiceVersion());
        }
        // When toMillis returns null the column gets SQL NULL; otherwise it holds the millisecond
        // value.
        Long long__tmp = this.converters.converters.toMillis(value.getStartDate());
        if (long__tmp == null) {
            statement.bindNull(3);
        } else {
            statement.bindLong(3, long__tmp.longValue());
        }
        Long long__tmp_1 = this.converters.converters.toMillis(value.getEndDate());
        if (long__tmp_1 == null) {
            statement.bindNull(4);
        } else {
            statement.bindLong(4, long__tmp_1.longValue());
        }
        // The trigger must be non-null because ordinal() is called on it; ordinals 0, 1 and 2 are
        // stored as Manual, Periodic and Initial, so reordering the enum constants changes the
        // stored text while renaming them does not.
        SyncTrigger trigger = value.getTrigger();
        int ordinal = trigger.ordinal();
        String triggerName;
        if (ordinal != 0) {
            if (ordinal != 1) {
                if (ordinal != 2) {
                    throw new IllegalArgumentException("Can't convert enum to string, unknown enum value: " + trigger);
                }
                triggerName = "Initial";
            } else {
                triggerName = "Periodic";
            }
        } else {
            triggerName = "Manual";
        }
        statement.bindString(5, triggerName);
        // The result uses the same scheme: ordinal 3, for example, is stored as InternalError, and
        // an ordinal above 3 throws IllegalArgumentException before the row is written.
        SyncActivityResult result = value.getResult();
        int resultOrdinal = result.ordinal();
        String resultName;
        if (resultOrdinal != 0) {
            if (resultOrdinal != 1) {
                if (resultOrdinal != 2) {
                    if (resultOrdinal != 3) {
                        throw new IllegalArgumentException("Can't convert enum to string, unknown enum value: " + result);
                    }
                    resultName = "InternalError";
                } else {
                    resultName = "ConnectivityIssue";
                }
            } else {
                resultName = "NeedsReconnection";
            }
        } else {
            resultName = "Success";
        }
        statement.bindString(6, resultName);
        // Only ordinals 0 and 1 are accepted here, stored as Normal and Deep.
        SyncMode syncType = value.getSyncType();
        int syncTypeOrdinal = syncType.ordinal();
        String syncTypeName;
        if (syncTypeOrdinal != 0) {
            if (syncTypeOrdinal != 1) {
                throw new IllegalArgumentException("Can't convert enum to string, unknown enum value: " + syncType);
            }
            syncTypeName = "Deep";
        } else {
            syncTypeName = "Normal";
        }
        statement.bindString(7, syncTypeName);
        if (value.getMessage() == null) {
            statement.bindNull(8);
        } else {
            statement.bindString(8, value.getMessage());
        }
        // The flag is stored as 1 for true and 0 for false.
        statement.bindLong(9, value.getSavedToDgp() ? 1L : 0L);
        statement.bindLong(10, value.getId());
    }
}
