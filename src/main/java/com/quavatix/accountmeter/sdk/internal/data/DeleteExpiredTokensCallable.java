/*
 * Runs the repository's pooled deleteExpiredQuery statement with the given date bound as its only
 * parameter, in epoch milliseconds. The statement is taken from the pool before binding, and the
 * transaction commits only if the update finishes without throwing.
 */
package com.quavatix.accountmeter.sdk.internal.data;

import androidx.room.*;
import androidx.room.util.*;
import androidx.sqlite.db.*;

import java.util.Date;
import java.util.concurrent.Callable;

import kotlin.Unit;

public final class DeleteExpiredTokensCallable implements Callable {
    public final KeyValueRepository dao;
    public final Date date;

    public DeleteExpiredTokensCallable(KeyValueRepository keyValueRepository, Date date) {
        this.dao = keyValueRepository;
        this.date = date;
    }

    // Binds the date and runs the shared statement inside a transaction
    @Override
    public final Object call() {
        SupportSQLiteStatement acquire = this.dao.deleteExpiredQuery.acquire();
        Converters converters = this.dao.converter;
        Date date = this.date;
        converters.getClass();
        Long millis = Converters.toMillis(date);
        // A null date binds SQL NULL instead of a number, because the converter passes null
        // through.
        if (millis == null) {
            acquire.bindNull(1);
        } else {
            acquire.bindLong(1, millis.longValue());
        }
        try {
            this.dao.database.beginTransaction();
            try {
                acquire.executeUpdateDelete();
                this.dao.database.setTransactionSuccessful();
                return Unit.INSTANCE;
            } finally {
                this.dao.database.endTransaction();
            }
        } finally {
            // Sits in the outer finally so the statement goes back to the pool even when the
            // delete or the commit throws.
            this.dao.deleteExpiredQuery.release(acquire);
        }
    }
}
