package com.quavatix.accountmeter.sdk.internal.data;

import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;

/**
 * Writes a batch of sync_activity rows back in a single transaction.
 */
public final class UpdateSyncActivityCallable implements Callable {
    public final SyncActivityDao_Impl syncActivityDaoImpl;
    public final List items;

    public UpdateSyncActivityCallable(SyncActivityDao_Impl syncActivityDaoImpl, List items) {
        this.syncActivityDaoImpl = syncActivityDaoImpl;
        this.items = items;
    }

    @Override
    public final Object call() {
        this.syncActivityDaoImpl.database.beginTransaction();
        try {
            // An exception here skips the success mark, and endTransaction then rolls back the
            // whole batch.
            this.syncActivityDaoImpl.updateAdapter.handleMultiple(items);
            this.syncActivityDaoImpl.database.setTransactionSuccessful();
            return Unit.INSTANCE;
        } finally {
            this.syncActivityDaoImpl.database.endTransaction();
        }
    }
}
