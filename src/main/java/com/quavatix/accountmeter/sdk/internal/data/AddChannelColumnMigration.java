/*
 * Room migration from schema version 30 to 31 that adds a nullable text column, channel, to
 * viewing_activity.
 */
package com.quavatix.accountmeter.sdk.internal.data;

import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

public final class AddChannelColumnMigration extends Migration {
    public AddChannelColumnMigration() {
        super(30, 31);
    }

    @Override // androidx.room.migration.Migration
    public final void migrate(SupportSQLiteDatabase supportSQLiteDatabase) {
        // With no NOT NULL, rows that exist before the upgrade keep a null channel.
        supportSQLiteDatabase.execSQL("ALTER TABLE `viewing_activity` ADD COLUMN `channel` TEXT DEFAULT NULL");
    }
}
