/*
 * Room migration from schema version 33 to 34 that adds one column to service and one to
 * sync_activity, both non-null with defaults.
 */
package com.quavatix.accountmeter.sdk.internal.data;

import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

public final class AddDeepSyncColumnsMigration extends Migration {
    public AddDeepSyncColumnsMigration() {
        super(33, 34);
    }

    @Override // androidx.room.migration.Migration
    public final void migrate(SupportSQLiteDatabase supportSQLiteDatabase) {
        // Existing services start with 0 as their last deep sync time.
        supportSQLiteDatabase.execSQL("ALTER TABLE `service` ADD COLUMN `virtual_time_of_last_successful_deep_sync` INTEGER NOT NULL DEFAULT 0");
        // Older rows read back as SyncMode.Normal in SyncActivityQueryCallable.
        supportSQLiteDatabase.execSQL("ALTER TABLE `sync_activity` ADD COLUMN `sync_type` TEXT NOT NULL DEFAULT 'Normal'");
    }
}
