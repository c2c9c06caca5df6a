package com.quavatix.accountmeter.sdk.internal.data;

import java.util.List;
import java.util.concurrent.Callable;

public final class InsertSyncActivityCallable implements Callable {
    public final SyncActivityDao_Impl syncActivityDaoImpl;
    public final List items;

    public InsertSyncActivityCallable(SyncActivityDao_Impl syncActivityDaoImpl, List items) {
        this.syncActivityDaoImpl = syncActivityDaoImpl;
        this.items = items;
    }

    @Override
    public final Object call() {
        this.syncActivityDaoImpl.database.beginTransaction();
        List list;
        try {
            // One transaction for the whole list: if any insert throws, none is kept. The ids come
            // back in the order of items.
            list = this.syncActivityDaoImpl.insertAdapter.insertAndReturnIdsList(items);
            this.syncActivityDaoImpl.database.setTransactionSuccessful();
            return list;
        } finally {
            this.syncActivityDaoImpl.database.endTransaction();
        }
    }
}
