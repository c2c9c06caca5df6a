package com.quavatix.accountmeter.sdk.internal.data;

import java.util.List;
import java.util.concurrent.Callable;

public final class QueryListCallable implements Callable {
    public final ViewingActivityDaoImpl viewingActivityDaoImpl;
    public final List items;

    public QueryListCallable(ViewingActivityDaoImpl viewingActivityDaoImpl, List items) {
        this.viewingActivityDaoImpl = viewingActivityDaoImpl;
        this.items = items;
    }

    @Override
    public final Object call() {
        this.viewingActivityDaoImpl.database.beginTransaction();
        List list;
        try {
            list = this.viewingActivityDaoImpl.insertAdapter.insertAndReturnIdsList(items);
            this.viewingActivityDaoImpl.database.setTransactionSuccessful();
            return list;
        } finally {
            this.viewingActivityDaoImpl.database.endTransaction();
        }
    }
}
