package com.quavatix.accountmeter.sdk.internal.data;

import androidx.room.*;
import androidx.room.util.*;
import androidx.sqlite.db.*;

public final class SyncActivityUpdateAdapter extends EntityDeletionOrUpdateAdapter {
    public final ViewingActivityDaoImpl dao;

    public SyncActivityUpdateAdapter(ViewingActivityDaoImpl dao, AccountMeterDatabase database) {
        super(database);
        this.dao = dao;
    }

    @Override
    public final String e() {
        return "UPDATE OR ABORT `sync_activity` SET `service_id` = ?,`service_version` = ?,`start_date` = ?,`end_date` = ?,`trigger` = ?,`result` = ?,`sync_type` = ?,`message` = ?,`saved_to_dgp` = ?,`id` = ? WHERE `id` = ?";
    }

    @Override
    public final void i(SupportSQLiteStatement statement, Object value) {
        var record = (SyncActivityRecord) value;
        statement.r(1, record.serviceId);
        String serviceVersion = record.serviceVersion;
        if (serviceVersion == null) {
            statement.y(2);
        } else {
            statement.r(2, serviceVersion);
        }
        var startDateLong = this.dao.converters.toMillis(record.startDate);
        if (startDateLong == null) {
            statement.y(3);
        } else {
            statement.U(3, (long) startDateLong);
        }
        var endDateLong = this.dao.converters.toMillis(record.endDate);
        if (endDateLong == null) {
            statement.y(4);
        } else {
            statement.U(4, (long) endDateLong);
        }
        String triggerString;
        switch (record.trigger.ordinal()) {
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
                throw new IllegalArgumentException("Can't convert enum to string, unknown enum value: " + record.trigger);
        }
        statement.r(5, triggerString);
        String resultString;
        switch (record.result.ordinal()) {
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
                throw new IllegalArgumentException("Can't convert enum to string, unknown enum value: " + record.result);
        }
        statement.r(6, resultString);
        String syncModeString;
        switch (record.syncType.ordinal()) {
            case 0:
                syncModeString = "Normal";
                break;
            case 1:
                syncModeString = "Deep";
                break;
            default:
                throw new IllegalArgumentException("Can't convert enum to string, unknown enum value: " + record.syncType);
        }
        statement.r(7, syncModeString);
        String messageString = record.message;
        if (messageString == null) {
            statement.y(8);
        } else {
            statement.r(8, messageString);
        }
        long savedToDgp = (long) (record.savedToDgp ? 1 : 0);
        statement.U(9, savedToDgp);
        long id = (long) record.id;
        statement.U(10, id);
        statement.U(11, id);
    }
}
