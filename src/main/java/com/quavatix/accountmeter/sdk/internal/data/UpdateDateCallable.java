package com.quavatix.accountmeter.sdk.internal.data;

import androidx.room.*;
import androidx.room.util.*;
import androidx.sqlite.db.*;

import java.util.Date;
import java.util.concurrent.Callable;

import kotlin.Unit;

public final class UpdateDateCallable implements Callable {
    public final KeyValueRepository dao;
    public final Date date;

    public UpdateDateCallable(KeyValueRepository keyValueRepository, Date date) {
        this.dao = keyValueRepository;
        this.date = date;
    }

    // Binds the date and runs the shared statement inside a transaction
    @Override
    public final Object call() {
        SupportSQLiteStatement acquire = this.dao.clearAdapter.b();
        Converters converters = this.dao.converter;
        Date date = this.date;
        converters.getClass();
        Long millis = Converters.toMillis(date);
        if (millis == null) {
            acquire.y(1);
        } else {
            acquire.U(1, millis.longValue());
        }
        try {
            this.dao.database.e();
            try {
                acquire.t();
                this.dao.database.F();
                return Unit.INSTANCE;
            } finally {
                this.dao.database.j();
            }
        } finally {
            this.dao.clearAdapter.h(acquire);
        }
    }
}
