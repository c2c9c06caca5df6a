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
        var statement = this.viewingActivityDaoImpl.deleteAdapter.b();
        try {
            this.viewingActivityDaoImpl.database.e();
            try {
                statement.t();
                this.viewingActivityDaoImpl.database.F();
                return Unit.INSTANCE;
            } finally {
                this.viewingActivityDaoImpl.database.j();
            }
        } finally {
            this.viewingActivityDaoImpl.deleteAdapter.h(statement);
        }
    }
}
