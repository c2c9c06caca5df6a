/*
 * Room data access for sync_activity, where each method hands a Callable to
 * CoroutinesRoom.execute, which runs it on the database and returns the result to the suspended
 * caller. Writes run inside a transaction, and the read runs outside one with a cancellation
 * signal. The adapters, the delete statement and the converters are built once in the constructor
 * and reach the callables through the public fields.
 */
package com.quavatix.accountmeter.sdk.internal.data;

import androidx.room.CoroutinesRoom;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.DBUtil;

import java.util.List;

import kotlin.coroutines.Continuation;

/** The sync_activity table. */
public final class SyncActivityDao_Impl implements SyncActivityDao {
    /**
     * The query callable reads this field to turn stored numbers into dates, so it is public.
     */
    public final Converters converters;
    public final AccountMeterDatabase database;
    public final SyncActivityInsertAdapter insertAdapter;
    public final SyncActivityUpdateAdapter updateAdapter;
    public final DeleteSavedSyncActivityStatement deleteAdapter;

    public SyncActivityDao_Impl(AccountMeterDatabase accountMeterDatabase) {
        this.converters = new Converters();
        this.database = accountMeterDatabase;
        this.insertAdapter = new SyncActivityInsertAdapter(this, accountMeterDatabase);
        this.updateAdapter = new SyncActivityUpdateAdapter(this, accountMeterDatabase);
        this.deleteAdapter = new DeleteSavedSyncActivityStatement(accountMeterDatabase);
    }

    @Override
    public final Object insertAll(List records, Continuation continuation) {
        // The true flag runs the whole batch in one transaction, so it is stored in full or not at
        // all.
        return CoroutinesRoom.execute(this.database, true, new InsertSyncActivityCallable(this, records), continuation);
    }

    @Override
    public final Object getUnsentSyncActivity(Continuation continuation) {
        // The query is acquired with 0 bind arguments, and SyncActivityQueryCallable releases it
        // when it finishes. The callable reads the columns by index, so their order here fixes its
        // indexes 0 to 9, and the two must change together.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT service_id, service_version, start_date, end_date, trigger, result, sync_type, message, saved_to_dgp, id FROM sync_activity WHERE saved_to_dgp = 0", 0);
        // Passing false runs the read outside a transaction.
        return CoroutinesRoom.execute(this.database, false, DBUtil.createCancellationSignal(), new SyncActivityQueryCallable(this, query), continuation);
    }

    @Override
    public final Object updateAll(List records, Continuation continuation) {
        return CoroutinesRoom.execute(this.database, true, new UpdateSyncActivityCallable(this, records), continuation);
    }

    @Override
    public final Object deleteSaved(Continuation continuation) {
        return CoroutinesRoom.execute(this.database, true, new DeleteSavedSyncActivityCallable(this), continuation);
    }
}
