/*
 * Deletes profile rows matching a single string value in one transaction, using the profile DAO's
 * shared deletion statement. It is a Callable so the work can run off the calling thread.
 */
package com.quavatix.accountmeter.sdk.internal.data;

import androidx.room.*;
import androidx.room.util.*;
import androidx.sqlite.db.*;

import java.util.concurrent.Callable;

import kotlin.Unit;

public final class DeleteByValueCallable implements Callable {
    public final ServiceProfileDao serviceProfileDao;
    public final String value;


    public DeleteByValueCallable(ServiceProfileDao serviceProfileDao, String value) {
        this.serviceProfileDao = serviceProfileDao;
        this.value = value;
    }

    @Override
    public final Object call() {
        // The shared statement is acquired first and always released in the outer finally, even if
        // the transaction fails, so the next caller can reuse it.
        SupportSQLiteStatement statement = serviceProfileDao.deletionAdapter.acquire();
        // Binds the value to the statement's only parameter.
        statement.bindString(1, this.value);
        final Unit result;
        try {
            serviceProfileDao.database.beginTransaction();
            try {
                statement.executeUpdateDelete();
                serviceProfileDao.database.setTransactionSuccessful();
                // Returns Unit for Kotlin callers. If the delete throws, endTransaction rolls back
                // and the exception propagates instead.
                result = Unit.INSTANCE;
            } finally {
                serviceProfileDao.database.endTransaction();
            }
        } finally {
            serviceProfileDao.deletionAdapter.release(statement);
        }

        return result;
    }
}
