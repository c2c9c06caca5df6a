package com.quavatix.accountmeter.sdk.internal.data;

import java.util.concurrent.Callable;

import kotlin.Unit;

public final class ClearAllCallable implements Callable {
    public final ViewingActivityDaoImpl viewingActivityDaoImpl;

    public ClearAllCallable(ViewingActivityDaoImpl viewingActivityDaoImpl) {
        this.viewingActivityDaoImpl = viewingActivityDaoImpl;
    }

    @Override
    public final Object call() {
        var statement = this.viewingActivityDaoImpl.deleteAdapter.acquire();
        try {
            this.viewingActivityDaoImpl.database.beginTransaction();
            try {
                statement.executeUpdateDelete();
                this.viewingActivityDaoImpl.database.setTransactionSuccessful();
                return Unit.INSTANCE;
            } finally {
                this.viewingActivityDaoImpl.database.endTransaction();
            }
        } finally {
            this.viewingActivityDaoImpl.deleteAdapter.release(statement);
        }
    }
}
