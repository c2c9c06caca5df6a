/*
 * Inserts DiagnosticLog entities into diagnostic_log through Room's insertion adapter, binding
 * each entity's fields to the ten statement parameters in column order. Dates are stored as epoch
 * milliseconds, the level as a text name, the saved flag as 0 or 1, and an id of 0 as NULL.
 */
package com.quavatix.accountmeter.sdk.internal.data;

import androidx.room.*;
import androidx.room.util.*;
import androidx.sqlite.db.*;

import java.util.Date;

public final class DiagnosticLogInsertAdapter extends EntityInsertionAdapter {
    public final LogRepository dao;

    public DiagnosticLogInsertAdapter(LogRepository logRepository, RoomDatabase database) {
        super(database);
        this.dao = logRepository;
    }

    // SQL of the insert statement
    @Override
    public final String createQuery() {
        // OR ABORT makes a constraint conflict fail the statement with an error; nullif(?, 0)
        // stores NULL instead of an id of 0, so an entity still holding id 0 is not written with a
        // literal 0.
        return "INSERT OR ABORT INTO `diagnostic_log` (`date_created`,`level`,`component`,`message`,`value1`,`value2`,`value3`,`value4`,`saved_to_dgp`,`id`) VALUES (?,?,?,?,?,?,?,?,?,nullif(?, 0))";
    }

    // Binds the entity's fields to the statement parameters
    @Override
    public final void bind(SupportSQLiteStatement stmt, Object obj) {
        String levelName;
        DiagnosticLog entity = (DiagnosticLog) obj;
        Converters converters = this.dao.converter;
        Date dateCreated = entity.getDateCreated();
        converters.getClass();
        Long millis = Converters.toMillis(dateCreated);
        if (millis == null) {
            stmt.bindNull(1);
        } else {
            stmt.bindLong(1, millis.longValue());
        }
        LogRepository logRepository = this.dao;
        LogLevel logLevel = entity.getLevel();
        logRepository.getClass();
        // The level is stored as a name chosen by its ordinal: 0 is Verbose, 1 Warning, 2 Error;
        // any other ordinal throws IllegalArgumentException, so a new level needs a branch here
        // and in the update adapter.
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
        stmt.bindString(2, levelName);
        String component = entity.getComponent();
        if (component == null) {
            stmt.bindNull(3);
        } else {
            stmt.bindString(3, component);
        }
        String message = entity.getMessage();
        if (message == null) {
            stmt.bindNull(4);
        } else {
            stmt.bindString(4, message);
        }
        String value1 = entity.getValue1();
        if (value1 == null) {
            stmt.bindNull(5);
        } else {
            stmt.bindString(5, value1);
        }
        String value2 = entity.getValue2();
        if (value2 == null) {
            stmt.bindNull(6);
        } else {
            stmt.bindString(6, value2);
        }
        String value3 = entity.getValue3();
        if (value3 == null) {
            stmt.bindNull(7);
        } else {
            stmt.bindString(7, value3);
        }
        String value4 = entity.getValue4();
        if (value4 == null) {
            stmt.bindNull(8);
        } else {
            stmt.bindString(8, value4);
        }
        // true binds 1 and false binds 0, matching the saved_to_dgp = 1 test in the delete
        // statement.
        stmt.bindLong(9, entity.getSavedToDgp() ? 1L : 0L);
        stmt.bindLong(10, entity.getId());
    }
}
