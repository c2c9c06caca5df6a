package com.quavatix.accountmeter.sdk.internal.data;

import java.util.concurrent.Callable;

import kotlin.Unit;

/**
 * Runs the shared delete-saved statement of sync_activity in one transaction and returns Unit to
 * the suspend caller.
 */
public final class DeleteSavedSyncActivityCallable implements Callable {
    public final SyncActivityDao_Impl syncActivityDaoImpl;

    public DeleteSavedSyncActivityCallable(SyncActivityDao_Impl syncActivityDaoImpl) {
        this.syncActivityDaoImpl = syncActivityDaoImpl;
    }

    @Override
    public final Object call() {
        var statement = this.syncActivityDaoImpl.deleteAdapter.acquire();
        try {
            this.syncActivityDaoImpl.database.beginTransaction();
            try {
                statement.executeUpdateDelete();
                // Without this mark, endTransaction rolls the delete back.
                this.syncActivityDaoImpl.database.setTransactionSuccessful();
                return Unit.INSTANCE;
            } finally {
                this.syncActivityDaoImpl.database.endTransaction();
            }
        } finally {
            this.syncActivityDaoImpl.deleteAdapter.release(statement);
        }
    }
}
