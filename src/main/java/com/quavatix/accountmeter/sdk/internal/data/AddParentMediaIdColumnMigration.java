/*
 * Room migration from schema version 32 to 33 that adds a nullable text column, parent_media_id,
 * to viewing_activity.
 */
package com.quavatix.accountmeter.sdk.internal.data;

import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

public final class AddParentMediaIdColumnMigration extends Migration {
    public AddParentMediaIdColumnMigration() {
        super(32, 33);
    }

    @Override // androidx.room.migration.Migration
    public final void migrate(SupportSQLiteDatabase supportSQLiteDatabase) {
        // Rows written before this migration get null here.
        supportSQLiteDatabase.execSQL("ALTER TABLE `viewing_activity` ADD COLUMN `parent_media_id` TEXT DEFAULT NULL");
    }
}
