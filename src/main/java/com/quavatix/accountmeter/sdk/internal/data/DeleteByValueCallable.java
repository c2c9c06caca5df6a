package com.quavatix.accountmeter.sdk.internal.data;

import java.util.concurrent.Callable;

import kotlin.Unit;

public final class DeleteByValueCallable implements Callable {
    public final ServiceProfileDao serviceProfileDao;
    public final String value;


    public DeleteByValueCallable(ServiceProfileDao serviceProfileDao, String value) {
        this.serviceProfileDao = serviceProfileDao;
        this.value = value;
    }

    @Override
    public final Object call() {
        S.k_2 statement = serviceProfileDao.deletionAdapter.b();
        statement.r(1, this.value);
        final Unit result;
        try {
            serviceProfileDao.database.e();
            try {
                statement.t();
                serviceProfileDao.database.F();
                result = Unit.INSTANCE;
            } finally {
                serviceProfileDao.database.j();
            }
        } finally {
            serviceProfileDao.deletionAdapter.h(statement);
        }

        return result;
    }
}
