/*
 * Room data-access object for the profile table: it reads a service's profiles ordered by
 * date_created, passes a service id to a delete callable, and inserts lists. Each method wraps a
 * callable in CoroutinesRoom.execute and returns its suspend result. The read runs without the
 * transaction flag and with a cancellation signal; the delete and insert run with the transaction
 * flag set.
 */
package com.quavatix.accountmeter.sdk.internal.data;

import androidx.room.*;
import androidx.room.util.*;
import androidx.sqlite.db.*;

import java.util.ArrayList;
import java.util.List;

import kotlin.coroutines.Continuation;

public final class ServiceProfileDao implements ProfileDao {
    public final ProfileDeleteByServiceQuery deletionAdapter;
    public final RoomDatabase database;
    public final ProfileInsertAdapter insertionAdapter;
    public final Converters converters = new Converters();

    public ServiceProfileDao(RoomDatabase database) {
        this.database = database;
        this.insertionAdapter = new ProfileInsertAdapter(this, database);
        this.deletionAdapter = new ProfileDeleteByServiceQuery(database);
        new ProfileDeleteQuery(database);
    }

    public final Object getByServiceId(String serviceId, Continuation continuation) {
        // The query comes from Room's pool; ServiceProfileListCallable releases it after reading,
        // so it must not be touched once handed over.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM profile WHERE service_id = ? ORDER BY date_created", 1);
        query.bindString(1, serviceId);
        return CoroutinesRoom.execute(this.database, false, DBUtil.createCancellationSignal(), new ServiceProfileListCallable(this, query), continuation);
    }

    public final Object getServiceProfileList(String serviceId, Continuation continuation) {
        return getByServiceId(serviceId, continuation);
    }

    public final Object deleteByServiceId(String serviceId, Continuation continuation) {
        return CoroutinesRoom.execute(this.database, true, new DeleteByValueCallable(this, serviceId), continuation);
    }

    public final Object insertAll(List arrayList, Continuation continuation) {
        return CoroutinesRoom.execute(this.database, true, new InsertListCallable(this, arrayList), continuation);
    }
}
