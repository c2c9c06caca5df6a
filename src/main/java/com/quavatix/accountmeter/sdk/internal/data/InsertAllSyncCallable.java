package com.quavatix.accountmeter.sdk.internal.data;

import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;

public final class InsertAllSyncCallable implements Callable {
    public final ViewingActivityDaoImpl viewingActivityDaoImpl;
    public final List items;

    public InsertAllSyncCallable(ViewingActivityDaoImpl viewingActivityDaoImpl, List items) {
        this.viewingActivityDaoImpl = viewingActivityDaoImpl;
        this.items = items;
    }

    @Override
    public final Object call() {
        this.viewingActivityDaoImpl.database.beginTransaction();
        try {
            this.viewingActivityDaoImpl.updateAdapter.handleMultiple(items);
            this.viewingActivityDaoImpl.database.setTransactionSuccessful();
            return Unit.INSTANCE;
        } finally {
            this.viewingActivityDaoImpl.database.endTransaction();
        }
    }
}
