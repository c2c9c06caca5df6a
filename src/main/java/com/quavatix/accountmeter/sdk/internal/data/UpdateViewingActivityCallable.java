/*
 * Applies updates to a list of viewing-activity records through the DAO's update adapter in one
 * transaction, so a failure on any item rolls back the whole list.
 */
package com.quavatix.accountmeter.sdk.internal.data;

import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;

public final class UpdateViewingActivityCallable implements Callable {
    public final ViewingActivityDao_Impl viewingActivityDao;
    public final List items;

    public UpdateViewingActivityCallable(ViewingActivityDao_Impl viewingActivityDao, List items) {
        this.viewingActivityDao = viewingActivityDao;
        this.items = items;
    }

    @Override
    public final Object call() {
        this.viewingActivityDao.database.beginTransaction();
        try {
            // handleMultiple binds and runs the update statement once per item.
            this.viewingActivityDao.updateAdapter.handleMultiple(items);
            this.viewingActivityDao.database.setTransactionSuccessful();
            return Unit.INSTANCE;
        } finally {
            this.viewingActivityDao.database.endTransaction();
        }
    }
}
