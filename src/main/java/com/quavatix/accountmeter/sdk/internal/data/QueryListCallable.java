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
        this.viewingActivityDaoImpl.database.e();
        List list;
        try {
            list = this.viewingActivityDaoImpl.insertAdapter.m(items);
            this.viewingActivityDaoImpl.database.F();
            return list;
        } finally {
            this.viewingActivityDaoImpl.database.j();
        }
    }
}
