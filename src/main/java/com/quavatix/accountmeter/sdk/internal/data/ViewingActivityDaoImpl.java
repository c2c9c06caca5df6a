package com.quavatix.accountmeter.sdk.internal.data;

import androidx.room.CoroutinesRoom;
import androidx.room.RoomDatabase;

import java.util.List;

import kotlin.coroutines.Continuation;

public final class ViewingActivityDaoImpl implements DataMarker {
    public final Converters __converters;
    public final RoomDatabase __db;
    public final ViewingActivityInsertAdapter __insertAdapterOfViewingActivityEntity;
    public final ViewingActivityUpdateAdapter __updateAdapterOfViewingActivityEntity;
    public final DeleteSavedSyncActivityStatement __deleteSavedSyncActivityStatement;

    public ViewingActivityDaoImpl(AccountMeterDatabase accountMeterDatabase) {
        this.__converters = new Converters();
        this.__db = accountMeterDatabase;
        this.__insertAdapterOfViewingActivityEntity = new ViewingActivityInsertAdapter(this, accountMeterDatabase);
        this.__updateAdapterOfViewingActivityEntity = new ViewingActivityUpdateAdapter(this, accountMeterDatabase);
        this.__deleteSavedSyncActivityStatement = new DeleteSavedSyncActivityStatement(accountMeterDatabase);
    }

    public final Object processListInTransaction(List list, Continuation continuation) {
        return CoroutinesRoom.execute(this.__db, true, new ListTransactionCallable(this, list), continuation);
    }
}
