/*
 * Supplies a reusable SQL delete for one profile of one service; the caller binds service_id at
 * index 1 and profile_id at index 2.
 */
package com.quavatix.accountmeter.sdk.internal.data;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

public final class ProfileDeleteQuery extends SharedSQLiteStatement {
    public ProfileDeleteQuery(RoomDatabase __db) {
        super(__db);
    }

    @Override // androidx.room.SharedSQLiteStatement
    public final String createQuery() {
        return "DELETE FROM profile WHERE service_id = ? AND profile_id = ?";
    }
}
