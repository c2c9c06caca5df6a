/*
 * Writes a SyncActivityRecord's fields into an UPDATE of the sync_activity row with the same id.
 * Nullable text and dates become SQL NULL, the three enums are stored as fixed strings, and the
 * saved flag is stored as 1 or 0.
 */
package com.quavatix.accountmeter.sdk.internal.data;

import androidx.room.*;
import androidx.room.util.*;
import androidx.sqlite.db.*;

public final class SyncActivityUpdateAdapter extends EntityDeletionOrUpdateAdapter {
    public final SyncActivityDao_Impl dao;

    public SyncActivityUpdateAdapter(SyncActivityDao_Impl dao, AccountMeterDatabase database) {
        super(database);
        this.dao = dao;
    }

    /**
     * OR ABORT cancels just this statement on a constraint conflict and leaves earlier work in the
     * transaction intact. The final WHERE id = ? is the eleventh parameter.
     */
    @Override
    public final String createQuery() {
        return "UPDATE OR ABORT `sync_activity` SET `service_id` = ?,`service_version` = ?,`start_date` = ?,`end_date` = ?,`trigger` = ?,`result` = ?,`sync_type` = ?,`message` = ?,`saved_to_dgp` = ?,`id` = ? WHERE `id` = ?";
    }

    @Override
    public final void bind(SupportSQLiteStatement statement, Object value) {
        var record = (SyncActivityRecord) value;
        // The service id is always bound as a string, with no null branch.
        statement.bindString(1, record.getServiceId());
        String serviceVersion = record.getServiceVersion();
        if (serviceVersion == null) {
            statement.bindNull(2);
        } else {
            statement.bindString(2, serviceVersion);
        }
        // The DAO's converter turns the date into epoch millis; a null result is stored as NULL.
        var startDateLong = this.dao.converters.toMillis(record.getStartDate());
        if (startDateLong == null) {
            statement.bindNull(3);
        } else {
            statement.bindLong(3, (long) startDateLong);
        }
        var endDateLong = this.dao.converters.toMillis(record.getEndDate());
        if (endDateLong == null) {
            statement.bindNull(4);
        } else {
            statement.bindLong(4, (long) endDateLong);
        }
        String triggerString;
        // Maps the trigger enum by ordinal, e.g. ordinal 1 becomes "Periodic". Any ordinal past 2
        // throws IllegalArgumentException, so the enum and this table must change together.
        switch (record.getTrigger().ordinal()) {
            case 0:
                triggerString = "Manual";
                break;
            case 1:
                triggerString = "Periodic";
                break;
            case 2:
                triggerString = "Initial";
                break;
            default:
                throw new IllegalArgumentException("Can't convert enum to string, unknown enum value: " + record.getTrigger());
        }
        statement.bindString(5, triggerString);
        String resultString;
        // Result ordinals 0 to 3 map to the four strings; any other ordinal throws.
        switch (record.getResult().ordinal()) {
            case 0:
                resultString = "Success";
                break;
            case 1:
                resultString = "NeedsReconnection";
                break;
            case 2:
                resultString = "ConnectivityIssue";
                break;
            case 3:
                resultString = "InternalError";
                break;
            default:
                throw new IllegalArgumentException("Can't convert enum to string, unknown enum value: " + record.getResult());
        }
        statement.bindString(6, resultString);
        String syncModeString;
        // Only two sync types are known: ordinal 0 is "Normal" and ordinal 1 is "Deep".
        switch (record.getSyncType().ordinal()) {
            case 0:
                syncModeString = "Normal";
                break;
            case 1:
                syncModeString = "Deep";
                break;
            default:
                throw new IllegalArgumentException("Can't convert enum to string, unknown enum value: " + record.getSyncType());
        }
        statement.bindString(7, syncModeString);
        String messageString = record.getMessage();
        if (messageString == null) {
            statement.bindNull(8);
        } else {
            statement.bindString(8, messageString);
        }
        // The boolean is stored as 1 for true and 0 for false, which
        // DeleteSavedSyncActivityStatement's saved_to_dgp = 1 filter depends on.
        long savedToDgp = (long) (record.getSavedToDgp() ? 1 : 0);
        statement.bindLong(9, savedToDgp);
        // The id is bound twice: parameter 10 rewrites the id column with the same value, and
        // parameter 11 selects the row.
        long id = (long) record.getId();
        statement.bindLong(10, id);
        statement.bindLong(11, id);
    }
}
