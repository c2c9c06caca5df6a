/*
 * Inserts a list of viewing activity rows in one database transaction and returns their new row
 * ids; the caller decides when and on which thread call runs.
 */
package com.quavatix.accountmeter.sdk.internal.data;

import androidx.room.RoomDatabase;

import java.util.List;
import java.util.concurrent.Callable;

public final class InsertViewingActivityCallable implements Callable<List<? extends Long>> {
    public final ViewingActivityDao_Impl dao;
    public final List<? extends ViewingActivity> items;

    public InsertViewingActivityCallable(ViewingActivityDao_Impl viewingActivityDao, List<? extends ViewingActivity> list) {
        this.dao = viewingActivityDao;
        this.items = list;
    }

    @Override // java.util.concurrent.Callable
    public final List<? extends Long> call() {
        RoomDatabase accountMeterDatabase;
        RoomDatabase accountMeterDatabase2;
        accountMeterDatabase = this.dao.database;
        accountMeterDatabase.beginTransaction();
        try {
            ViewingActivityInsertAdapter viewingActivityInsertAdapter = this.dao.insertionAdapter;
            // Ids come back in the same order as items, and an empty list inserts nothing and
            // returns an empty list.
            List<Long> list = viewingActivityInsertAdapter.insertAndReturnIdsList(this.items);
            accountMeterDatabase2 = this.dao.database;
            // Reached only when every insert succeeded; if one throws, this is skipped and
            // endTransaction rolls the whole batch back.
            accountMeterDatabase2.setTransactionSuccessful();
            return list;
        } finally {
            accountMeterDatabase = this.dao.database;
            accountMeterDatabase.endTransaction();
        }
    }
}
