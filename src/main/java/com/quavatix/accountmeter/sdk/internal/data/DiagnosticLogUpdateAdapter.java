/*
 * Updates existing diagnostic_log rows from DiagnosticLog entities through Room's update adapter.
 * It binds the same ten column values as the insert adapter, encoded the same way, then binds the
 * entity id again as the WHERE key, so each entity rewrites the row that already carries its id.
 */
package com.quavatix.accountmeter.sdk.internal.data;

import androidx.room.*;
import androidx.room.util.*;
import androidx.sqlite.db.*;

import java.util.Date;

public final class DiagnosticLogUpdateAdapter extends EntityDeletionOrUpdateAdapter {
    public final LogRepository dao;

    public DiagnosticLogUpdateAdapter(LogRepository logRepository, RoomDatabase database) {
        super(database);
        this.dao = logRepository;
    }

    // SQL of the update statement
    @Override
    public final String createQuery() {
        // UPDATE OR ABORT fails with an error on a constraint conflict; an id with no matching row
        // changes zero rows.
        return "UPDATE OR ABORT `diagnostic_log` SET `date_created` = ?,`level` = ?,`component` = ?,`message` = ?,`value1` = ?,`value2` = ?,`value3` = ?,`value4` = ?,`saved_to_dgp` = ?,`id` = ? WHERE `id` = ?";
    }

    // Binds the entity's fields to the statement parameters
    @Override
    public final void bind(SupportSQLiteStatement statement, Object obj) {
        String levelName;
        DiagnosticLog entity = (DiagnosticLog) obj;
        Converters converters = this.dao.converter;
        Date dateCreated = entity.getDateCreated();
        converters.getClass();
        Long millis = Converters.toMillis(dateCreated);
        if (millis == null) {
            statement.bindNull(1);
        } else {
            statement.bindLong(1, millis.longValue());
        }
        LogRepository logRepository = this.dao;
        LogLevel logLevel = entity.getLevel();
        logRepository.getClass();
        // Ordinal 0 binds Verbose, 1 Warning, 2 Error; any other ordinal throws
        // IllegalArgumentException before the update runs, and this mapping must stay identical to
        // the insert adapter's so both write the same names.
        int ordinal = logLevel.ordinal();
        if (ordinal == 0) {
            levelName = "Verbose";
        } else if (ordinal == 1) {
            levelName = "Warning";
        } else if (ordinal == 2) {
            levelName = "Error";
        } else {
            throw new IllegalArgumentException("Can't convert enum to string, unknown enum value: " + logLevel);
        }
        statement.bindString(2, levelName);
        String component = entity.getComponent();
        if (component == null) {
            statement.bindNull(3);
        } else {
            statement.bindString(3, component);
        }
        String message = entity.getMessage();
        if (message == null) {
            statement.bindNull(4);
        } else {
            statement.bindString(4, message);
        }
        String value1 = entity.getValue1();
        if (value1 == null) {
            statement.bindNull(5);
        } else {
            statement.bindString(5, value1);
        }
        String value2 = entity.getValue2();
        if (value2 == null) {
            statement.bindNull(6);
        } else {
            statement.bindString(6, value2);
        }
        String value3 = entity.getValue3();
        if (value3 == null) {
            statement.bindNull(7);
        } else {
            statement.bindString(7, value3);
        }
        String value4 = entity.getValue4();
        if (value4 == null) {
            statement.bindNull(8);
        } else {
            statement.bindString(8, value4);
        }
        // true binds 1 and false binds 0.
        statement.bindLong(9, entity.getSavedToDgp() ? 1L : 0L);
        // Parameter 10 sets the id column and parameter 11 selects the row; both get the same
        // value, so an update here never moves a row to another id.
        statement.bindLong(10, entity.getId());
        statement.bindLong(11, entity.getId());
    }
}
