/*
 * Supplies Room's open helper with schema version 34 of the account-meter database: six tables,
 * four of which (viewing_activity, token, sync_activity, profile) hang off the service table
 * through cascading foreign keys. Room calls createAllTables on a fresh file and dropAllTables on
 * a destructive migration. It calls onOpen when the database opens, which binds the connection to
 * the database object, turns on foreign keys, starts invalidation tracking and then notifies
 * callbacks. onValidateSchema rebuilds the expected shape of every table in code and compares it
 * with what SQLite reports, so the DDL strings and the expected TableInfo values have to change
 * together. The hooks share only the AccountMeterDatabase_Impl given to the constructor, whose
 * callback lists they walk.
 */
package com.quavatix.accountmeter.sdk.internal.data;

import androidx.room.*;
import androidx.room.util.*;
import androidx.sqlite.db.*;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

public final class AccountMeterDatabaseCallback extends RoomOpenHelper.Delegate {
   /**
    * Database object whose callback lists, connection and invalidation tracker the lifecycle hooks
    * reach through static accessors on its class.
    */
   public final AccountMeterDatabase_Impl database;

   /**
    * The 34 passed up is the schema version Room stores in the file and compares against to decide
    * whether migrations must run.
    */
   public AccountMeterDatabaseCallback(AccountMeterDatabase_Impl database) {
      super(34);
      this.database = database;
   }

   // Creates all tables and indices
   @Override
   public final void createAllTables(SupportSQLiteDatabase db) {
      db.execSQL("CREATE TABLE IF NOT EXISTS `viewing_activity` (`service_id` TEXT NOT NULL, `service_version` TEXT, `profile` TEXT, `date_created` INTEGER NOT NULL, `title` TEXT NOT NULL, `date_watched` INTEGER, `media_id` TEXT, `parent_media_id` TEXT, `watch_time_secs` INTEGER, `run_time_secs` INTEGER, `episode_title` TEXT, `episode_number` TEXT, `series` TEXT, `channel` TEXT, `device` TEXT, `artificial_record` INTEGER NOT NULL DEFAULT 0, `saved_to_dgp` INTEGER NOT NULL, `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, FOREIGN KEY(`service_id`) REFERENCES `service`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )");
      // Two separate single-column indices, on service_id and on date_created; validation expects
      // exactly these names.
      db.execSQL("CREATE INDEX IF NOT EXISTS `index_viewing_activity_service_id` ON `viewing_activity` (`service_id`)");
      db.execSQL("CREATE INDEX IF NOT EXISTS `index_viewing_activity_date_created` ON `viewing_activity` (`date_created`)");
      // Parent table for every foreign key; its id is TEXT, so child service_id values must equal
      // it as strings. Only the deep-sync time has a default, so an insert that omits any other
      // NOT NULL column fails.
      db.execSQL("CREATE TABLE IF NOT EXISTS `service` (`id` TEXT NOT NULL, `status` TEXT NOT NULL, `performed_first_sync` INTEGER NOT NULL, `virtual_time_of_last_sync_attempt` INTEGER NOT NULL, `virtual_time_of_last_successful_sync` INTEGER NOT NULL, `virtual_time_of_last_successful_deep_sync` INTEGER NOT NULL DEFAULT 0, PRIMARY KEY(`id`))");
      db.execSQL("CREATE TABLE IF NOT EXISTS `token` (`service_id` TEXT NOT NULL, `key_name` TEXT NOT NULL, `value` TEXT NOT NULL, `date_created` INTEGER NOT NULL, `date_expired` INTEGER, `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, FOREIGN KEY(`service_id`) REFERENCES `service`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )");
      db.execSQL("CREATE INDEX IF NOT EXISTS `index_token_service_id` ON `token` (`service_id`)");
      // sync_type defaults to the quoted literal 'Normal', which is why validation expects the
      // default text with its quotes.
      db.execSQL("CREATE TABLE IF NOT EXISTS `sync_activity` (`service_id` TEXT NOT NULL, `service_version` TEXT, `start_date` INTEGER NOT NULL, `end_date` INTEGER NOT NULL, `trigger` TEXT NOT NULL, `result` TEXT NOT NULL, `sync_type` TEXT NOT NULL DEFAULT 'Normal', `message` TEXT, `saved_to_dgp` INTEGER NOT NULL, `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, FOREIGN KEY(`service_id`) REFERENCES `service`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )");
      // The composite index leads with service_id and then end_date; a second index on service_id
      // alone is also declared and must also be present for validation to pass.
      db.execSQL("CREATE INDEX IF NOT EXISTS `index_sync_activity_service_id_end_date` ON `sync_activity` (`service_id`, `end_date`)");
      db.execSQL("CREATE INDEX IF NOT EXISTS `index_sync_activity_service_id` ON `sync_activity` (`service_id`)");
      // diagnostic_log has no service_id and no foreign key, so its rows are untouched when a
      // service is deleted.
      db.execSQL("CREATE TABLE IF NOT EXISTS `diagnostic_log` (`date_created` INTEGER NOT NULL, `level` TEXT NOT NULL, `component` TEXT, `message` TEXT, `value1` TEXT, `value2` TEXT, `value3` TEXT, `value4` TEXT, `saved_to_dgp` INTEGER NOT NULL, `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL)");
      db.execSQL("CREATE INDEX IF NOT EXISTS `index_diagnostic_log_date_created` ON `diagnostic_log` (`date_created`)");
      db.execSQL("CREATE INDEX IF NOT EXISTS `index_diagnostic_log_component` ON `diagnostic_log` (`component`)");
      db.execSQL("CREATE TABLE IF NOT EXISTS `profile` (`service_id` TEXT NOT NULL, `date_created` INTEGER NOT NULL, `profile_name` TEXT NOT NULL, `profile_id` TEXT NOT NULL, `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, FOREIGN KEY(`service_id`) REFERENCES `service`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )");
      db.execSQL("CREATE INDEX IF NOT EXISTS `index_profile_service_id` ON `profile` (`service_id`)");
      db.execSQL("CREATE INDEX IF NOT EXISTS `index_profile_date_created` ON `profile` (`date_created`)");
      // IF NOT EXISTS plus INSERT OR REPLACE let this run over an existing bookkeeping table
      // without failing or duplicating row 42.
      db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
      // Room reads this identity hash on open to check that the stored schema matches the one the
      // code was built for, so it is tied to the exact table definitions above.
      db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '077d984b22471285d55946453b4561f9')");
   }

   // Drops all tables and notifies the registered callbacks
   @Override
   public final void dropAllTables(SupportSQLiteDatabase db) {
      // Each drop uses IF EXISTS, so a partly created database does not make this fail;
      // room_master_table is left in place.
      db.execSQL("DROP TABLE IF EXISTS `viewing_activity`");
      db.execSQL("DROP TABLE IF EXISTS `service`");
      db.execSQL("DROP TABLE IF EXISTS `token`");
      db.execSQL("DROP TABLE IF EXISTS `sync_activity`");
      db.execSQL("DROP TABLE IF EXISTS `diagnostic_log`");
      db.execSQL("DROP TABLE IF EXISTS `profile`");
      // Callbacks hear of the destructive migration only after all six drops, so they see an empty
      // schema; a null list skips notification.
      List callbacks = AccountMeterDatabase_Impl.getCallbacks(this.database);
      if (callbacks != null) {
         Iterator iterator = callbacks.iterator();

         while(iterator.hasNext()) {
            ((RoomDatabase.Callback)iterator.next()).onDestructiveMigration(db);
         }
      }

   }

   /**
    * Runs after createAllTables on a brand-new database and forwards onCreate to each callback in
    * list order; a null list skips it.
    */
   @Override
   public final void onCreate(SupportSQLiteDatabase db) {
      List callbacks = AccountMeterDatabase_Impl.getRegisteredCallbacks(this.database);
      if (callbacks != null) {
         Iterator iterator = callbacks.iterator();

         while(iterator.hasNext()) {
            ((RoomDatabase.Callback)iterator.next()).onCreate(db);
         }
      }

   }

   // Enables foreign keys and notifies the registered callbacks
   @Override
   public final void onOpen(SupportSQLiteDatabase db) {
      // The connection is handed to the database object first so that anything later steps or
      // callbacks trigger runs against this handle.
      AccountMeterDatabase_Impl.setDatabase(this.database, db);
      // SQLite leaves foreign key enforcement off by default and the setting is per connection, so
      // it is set on every open; without it the ON DELETE CASCADE clauses would not remove token,
      // profile, sync or viewing rows of a deleted service.
      db.execSQL("PRAGMA foreign_keys = ON");
      AccountMeterDatabase_Impl.initInvalidationTracker(this.database, db);
      // Callbacks run last, on a connection that is already fully configured.
      List callbacks = AccountMeterDatabase_Impl.getDatabaseCallbacks(this.database);
      if (callbacks != null) {
         Iterator iterator = callbacks.iterator();

         while(iterator.hasNext()) {
            ((RoomDatabase.Callback)iterator.next()).onOpen(db);
         }
      }

   }

   /**
    * No preparation is needed before migrations run.
    */
   @Override
   public final void onPreMigrate(SupportSQLiteDatabase db) {
   }

   @Override
   public final void onPostMigrate(SupportSQLiteDatabase db) {
      // Room's helper drops any FTS content-sync triggers found in the file once migrations have
      // run.
      DBUtil.dropFtsSyncTriggers(db);
   }

   // Compares each table with its expected columns, foreign keys and indices
   @Override
   public final RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase db) {
      // Expected columns for viewing_activity; the capacity matches its 18 columns. Each Column
      // gives name, declared type, NOT NULL flag, position in the primary key (1 only for id, 0
      // elsewhere) and default as SQL text, so "0" mirrors DEFAULT 0 in the DDL.
      HashMap columns = new HashMap(18);
      columns.put("service_id", new TableInfo.Column("service_id", "TEXT", true, 0, null, 1));
      columns.put("service_version", new TableInfo.Column("service_version", "TEXT", false, 0, null, 1));
      columns.put("profile", new TableInfo.Column("profile", "TEXT", false, 0, null, 1));
      columns.put("date_created", new TableInfo.Column("date_created", "INTEGER", true, 0, null, 1));
      columns.put("title", new TableInfo.Column("title", "TEXT", true, 0, null, 1));
      columns.put("date_watched", new TableInfo.Column("date_watched", "INTEGER", false, 0, null, 1));
      columns.put("media_id", new TableInfo.Column("media_id", "TEXT", false, 0, null, 1));
      columns.put("parent_media_id", new TableInfo.Column("parent_media_id", "TEXT", false, 0, null, 1));
      columns.put("watch_time_secs", new TableInfo.Column("watch_time_secs", "INTEGER", false, 0, null, 1));
      columns.put("run_time_secs", new TableInfo.Column("run_time_secs", "INTEGER", false, 0, null, 1));
      columns.put("episode_title", new TableInfo.Column("episode_title", "TEXT", false, 0, null, 1));
      columns.put("episode_number", new TableInfo.Column("episode_number", "TEXT", false, 0, null, 1));
      columns.put("series", new TableInfo.Column("series", "TEXT", false, 0, null, 1));
      columns.put("channel", new TableInfo.Column("channel", "TEXT", false, 0, null, 1));
      columns.put("device", new TableInfo.Column("device", "TEXT", false, 0, null, 1));
      columns.put("artificial_record", new TableInfo.Column("artificial_record", "INTEGER", true, 0, "0", 1));
      columns.put("saved_to_dgp", new TableInfo.Column("saved_to_dgp", "INTEGER", true, 0, null, 1));
      columns.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
      HashSet foreignKeys = new HashSet(1);
      // Mirrors REFERENCES service(id) ON UPDATE NO ACTION ON DELETE CASCADE; arguments are
      // referenced table, on-delete action, on-update action, local columns, referenced columns.
      foreignKeys.add(new TableInfo.ForeignKey("service", "CASCADE", "NO ACTION", Arrays.asList("service_id"), Arrays.asList("id")));
      HashSet indices = new HashSet(2);
      // Index entries give name, uniqueness (false for all here), columns and sort orders; all
      // must match the CREATE INDEX statements.
      indices.add(new TableInfo.Index("index_viewing_activity_service_id", false, Arrays.asList("service_id"), Arrays.asList("ASC")));
      indices.add(new TableInfo.Index("index_viewing_activity_date_created", false, Arrays.asList("date_created"), Arrays.asList("ASC")));
      TableInfo expected = new TableInfo("viewing_activity", columns, foreignKeys, indices);
      // Reads the live definition from SQLite, so the comparison is against what is actually in
      // the file, not what createAllTables would produce.
      TableInfo found = TableInfo.read(db, "viewing_activity");
      // Any difference in columns, types, nullability, defaults, keys or indices fails validation;
      // for example, adding a column to the DDL without a matching put gives 18 expected against
      // 19 found, and this branch returns false.
      if (!expected.equals(found)) {
         StringBuilder message = new StringBuilder();
         // The message names the table and its entity class, then dumps expected and found, so a
         // failure points straight at the mismatched definition.
         message.append("viewing_activity(com.quavatix.accountmeter.sdk.internal.data.ViewingActivity).\n Expected:\n");
         message.append(expected);
         message.append("\n Found:\n");
         message.append(found);
         return new RoomOpenHelper.ValidationResult(false, message.toString());
      } else {
         // Tables are checked in a fixed order and the method returns at the first mismatch, so a
         // broken later table is reported only once the earlier ones pass; the maps and sets are
         // rebuilt for each table.
         columns = new HashMap(6);
         columns.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, 1));
         columns.put("status", new TableInfo.Column("status", "TEXT", true, 0, null, 1));
         columns.put("performed_first_sync", new TableInfo.Column("performed_first_sync", "INTEGER", true, 0, null, 1));
         columns.put("virtual_time_of_last_sync_attempt", new TableInfo.Column("virtual_time_of_last_sync_attempt", "INTEGER", true, 0, null, 1));
         columns.put("virtual_time_of_last_successful_sync", new TableInfo.Column("virtual_time_of_last_successful_sync", "INTEGER", true, 0, null, 1));
         columns.put("virtual_time_of_last_successful_deep_sync", new TableInfo.Column("virtual_time_of_last_successful_deep_sync", "INTEGER", true, 0, "0", 1));
         // service declares no foreign keys or indices, so both sets are empty; an index added to
         // it in SQL would need an entry here too.
         foreignKeys = new HashSet(0);
         indices = new HashSet(0);
         expected = new TableInfo("service", columns, foreignKeys, indices);
         found = TableInfo.read(db, "service");
         if (!expected.equals(found)) {
            StringBuilder message = new StringBuilder();
            message.append("service(com.quavatix.accountmeter.sdk.internal.data.Service).\n Expected:\n");
            message.append(expected);
            message.append("\n Found:\n");
            message.append(found);
            return new RoomOpenHelper.ValidationResult(false, message.toString());
         } else {
            columns = new HashMap(6);
            columns.put("service_id", new TableInfo.Column("service_id", "TEXT", true, 0, null, 1));
            columns.put("key_name", new TableInfo.Column("key_name", "TEXT", true, 0, null, 1));
            columns.put("value", new TableInfo.Column("value", "TEXT", true, 0, null, 1));
            columns.put("date_created", new TableInfo.Column("date_created", "INTEGER", true, 0, null, 1));
            columns.put("date_expired", new TableInfo.Column("date_expired", "INTEGER", false, 0, null, 1));
            columns.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
            foreignKeys = new HashSet(1);
            foreignKeys.add(new TableInfo.ForeignKey("service", "CASCADE", "NO ACTION", Arrays.asList("service_id"), Arrays.asList("id")));
            indices = new HashSet(1);
            indices.add(new TableInfo.Index("index_token_service_id", false, Arrays.asList("service_id"), Arrays.asList("ASC")));
            expected = new TableInfo("token", columns, foreignKeys, indices);
            found = TableInfo.read(db, "token");
            if (!expected.equals(found)) {
               StringBuilder message = new StringBuilder();
               message.append("token(com.quavatix.accountmeter.sdk.internal.data.Token).\n Expected:\n");
               message.append(expected);
               message.append("\n Found:\n");
               message.append(found);
               return new RoomOpenHelper.ValidationResult(false, message.toString());
            } else {
               columns = new HashMap(10);
               columns.put("service_id", new TableInfo.Column("service_id", "TEXT", true, 0, null, 1));
               columns.put("service_version", new TableInfo.Column("service_version", "TEXT", false, 0, null, 1));
               columns.put("start_date", new TableInfo.Column("start_date", "INTEGER", true, 0, null, 1));
               columns.put("end_date", new TableInfo.Column("end_date", "INTEGER", true, 0, null, 1));
               columns.put("trigger", new TableInfo.Column("trigger", "TEXT", true, 0, null, 1));
               columns.put("result", new TableInfo.Column("result", "TEXT", true, 0, null, 1));
               // The expected default keeps its single quotes because it must equal the default
               // text SQLite reports for DEFAULT 'Normal'.
               columns.put("sync_type", new TableInfo.Column("sync_type", "TEXT", true, 0, "'Normal'", 1));
               columns.put("message", new TableInfo.Column("message", "TEXT", false, 0, null, 1));
               columns.put("saved_to_dgp", new TableInfo.Column("saved_to_dgp", "INTEGER", true, 0, null, 1));
               columns.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
               foreignKeys = new HashSet(1);
               foreignKeys.add(new TableInfo.ForeignKey("service", "CASCADE", "NO ACTION", Arrays.asList("service_id"), Arrays.asList("id")));
               indices = new HashSet(2);
               // Column order inside the composite index is part of the comparison: service_id
               // first, then end_date, each ascending.
               indices.add(new TableInfo.Index("index_sync_activity_service_id_end_date", false, Arrays.asList("service_id", "end_date"), Arrays.asList("ASC", "ASC")));
               indices.add(new TableInfo.Index("index_sync_activity_service_id", false, Arrays.asList("service_id"), Arrays.asList("ASC")));
               expected = new TableInfo("sync_activity", columns, foreignKeys, indices);
               found = TableInfo.read(db, "sync_activity");
               if (!expected.equals(found)) {
                  StringBuilder message = new StringBuilder();
                  message.append("sync_activity(com.quavatix.accountmeter.sdk.internal.data.SyncActivity).\n Expected:\n");
                  message.append(expected);
                  message.append("\n Found:\n");
                  message.append(found);
                  return new RoomOpenHelper.ValidationResult(false, message.toString());
               } else {
                  columns = new HashMap(10);
                  columns.put("date_created", new TableInfo.Column("date_created", "INTEGER", true, 0, null, 1));
                  columns.put("level", new TableInfo.Column("level", "TEXT", true, 0, null, 1));
                  columns.put("component", new TableInfo.Column("component", "TEXT", false, 0, null, 1));
                  columns.put("message", new TableInfo.Column("message", "TEXT", false, 0, null, 1));
                  columns.put("value1", new TableInfo.Column("value1", "TEXT", false, 0, null, 1));
                  columns.put("value2", new TableInfo.Column("value2", "TEXT", false, 0, null, 1));
                  columns.put("value3", new TableInfo.Column("value3", "TEXT", false, 0, null, 1));
                  columns.put("value4", new TableInfo.Column("value4", "TEXT", false, 0, null, 1));
                  columns.put("saved_to_dgp", new TableInfo.Column("saved_to_dgp", "INTEGER", true, 0, null, 1));
                  columns.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
                  // Like service, diagnostic_log declares no foreign key, matching its DDL.
                  foreignKeys = new HashSet(0);
                  indices = new HashSet(2);
                  indices.add(new TableInfo.Index("index_diagnostic_log_date_created", false, Arrays.asList("date_created"), Arrays.asList("ASC")));
                  indices.add(new TableInfo.Index("index_diagnostic_log_component", false, Arrays.asList("component"), Arrays.asList("ASC")));
                  expected = new TableInfo("diagnostic_log", columns, foreignKeys, indices);
                  found = TableInfo.read(db, "diagnostic_log");
                  if (!expected.equals(found)) {
                     StringBuilder message = new StringBuilder();
                     message.append("diagnostic_log(com.quavatix.accountmeter.sdk.internal.data.DiagnosticLog).\n Expected:\n");
                     message.append(expected);
                     message.append("\n Found:\n");
                     message.append(found);
                     return new RoomOpenHelper.ValidationResult(false, message.toString());
                  } else {
                     columns = new HashMap(5);
                     columns.put("service_id", new TableInfo.Column("service_id", "TEXT", true, 0, null, 1));
                     columns.put("date_created", new TableInfo.Column("date_created", "INTEGER", true, 0, null, 1));
                     columns.put("profile_name", new TableInfo.Column("profile_name", "TEXT", true, 0, null, 1));
                     columns.put("profile_id", new TableInfo.Column("profile_id", "TEXT", true, 0, null, 1));
                     columns.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
                     foreignKeys = new HashSet(1);
                     foreignKeys.add(new TableInfo.ForeignKey("service", "CASCADE", "NO ACTION", Arrays.asList("service_id"), Arrays.asList("id")));
                     indices = new HashSet(2);
                     indices.add(new TableInfo.Index("index_profile_service_id", false, Arrays.asList("service_id"), Arrays.asList("ASC")));
                     indices.add(new TableInfo.Index("index_profile_date_created", false, Arrays.asList("date_created"), Arrays.asList("ASC")));
                     expected = new TableInfo("profile", columns, foreignKeys, indices);
                     found = TableInfo.read(db, "profile");
                     if (!expected.equals(found)) {
                        StringBuilder message = new StringBuilder();
                        message.append("profile(com.quavatix.accountmeter.sdk.internal.data.Profile).\n Expected:\n");
                        message.append(expected);
                        message.append("\n Found:\n");
                        message.append(found);
                        return new RoomOpenHelper.ValidationResult(false, message.toString());
                     } else {
                        // Reached only when all six tables match; room_master_table is not
                        // compared here, and a null message accompanies success.
                        return new RoomOpenHelper.ValidationResult(true, null);
                     }
                  }
               }
            }
         }
      }
   }
}
