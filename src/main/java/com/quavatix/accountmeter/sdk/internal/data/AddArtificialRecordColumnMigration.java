/*
 * Room migration from schema version 31 to 32 that adds an artificial_record integer column to
 * viewing_activity.
 */
package com.quavatix.accountmeter.sdk.internal.data;

import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

public final class AddArtificialRecordColumnMigration extends Migration {
    public AddArtificialRecordColumnMigration() {
        super(31, 32);
    }

    @Override // androidx.room.migration.Migration
    public final void migrate(SupportSQLiteDatabase supportSQLiteDatabase) {
        // SQLite needs the DEFAULT to add a NOT NULL column, and every existing row gets 0.
        supportSQLiteDatabase.execSQL("ALTER TABLE `viewing_activity` ADD COLUMN `artificial_record` INTEGER NOT NULL DEFAULT 0");
    }
}
