/*
 * Inserts a whole list through the profile DAO's insertion adapter in one transaction. Either
 * every item is inserted or, on any exception, endTransaction rolls the whole batch back.
 */
package com.quavatix.accountmeter.sdk.internal.data;

import java.util.List;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;

public final class InsertListCallable implements Callable {
    /**
     * Despite its name, this holds the DAO; the database itself is reached as database.database.
     */
    public final ServiceProfileDao database;
    public final List items;

    public InsertListCallable(ServiceProfileDao dao, List items) {
        this.database = dao;
        this.items = items;
    }

    @Override
    public final Object call() {
        database.database.beginTransaction();
        try {
            database.insertionAdapter.insert(items);
            database.database.setTransactionSuccessful();
            return Unit.INSTANCE;
        } finally {
            database.database.endTransaction();
        }
    }
}
