package com.quavatix.accountmeter.sdk.internal.data;

import java.util.ArrayList;

import kotlin.coroutines.Continuation;

public final class ServiceProfileDao implements LogStore {
    public final ProfileDeleteByServiceQuery deletionAdapter;
    public final O.s_2 database;
    public final ProfileInsertAdapter insertionAdapter;
    public final Converters converters = new Converters();

    public ServiceProfileDao(O.s_2 database) {
        this.database = database;
        this.insertionAdapter = new ProfileInsertAdapter(this, database);
        this.deletionAdapter = new ProfileDeleteByServiceQuery(database);
        new ProfileDeleteQuery(database);
    }

    public final Object deleteByServiceId(String serviceId, Continuation continuation) {
        return O.f_2.b(this.database, true, new DeleteByValueCallable(this, serviceId), continuation);
    }

    public final Object deleteAll(ArrayList arrayList, Continuation continuation) {
        return O.f_2.b(this.database, true, new InsertListCallable(this, arrayList), continuation);
    }
}
