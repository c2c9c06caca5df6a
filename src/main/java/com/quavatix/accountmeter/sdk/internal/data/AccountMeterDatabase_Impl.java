/*
 * Database implementation for the SDK's six tables: viewing activity, services, tokens, sync
 * activity, diagnostic logs and profiles. It creates each DAO lazily and at most once, builds the
 * open helper and invalidation tracker over those tables, lists the automatic schema migrations,
 * and can empty every table. The static helpers give an outside open-helper callback access to the
 * database's protected callback list and database handle.
 */
package com.quavatix.accountmeter.sdk.internal.data;

import androidx.room.*;
import androidx.room.util.*;
import androidx.sqlite.db.*;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class AccountMeterDatabase_Impl extends AccountMeterDatabase {
    /**
     * Each DAO field starts null and is filled on first use by its getter. The fields are volatile
     * so a value published inside the lock is visible to the unlocked fast-path read.
     */
    public volatile ViewingActivityDao_Impl viewingActivityDao;
    public volatile ServiceDao_Impl serviceDaoImpl;
    public volatile KeyValueRepository keyValueRepository;
    public volatile SyncActivityDao_Impl syncActivityDaoImpl;
    public volatile LogRepository logRepository;
    public volatile ServiceProfileDao serviceProfileDao;

    // Accessors to protected database state for the open helper callback.
    public static List getCallbacks(AccountMeterDatabase_Impl impl) {
        return impl.mCallbacks;
    }

    /**
     * Stores the opened database handle in the protected field.
     */
    public static void setDatabase(AccountMeterDatabase_Impl impl, SupportSQLiteDatabase database) {
        impl.mDatabase = database;
    }

    public static List getRegisteredCallbacks(AccountMeterDatabase_Impl impl) {
        return impl.mCallbacks;
    }

    /**
     * Starts the invalidation tracker on the given opened database.
     */
    public static void initInvalidationTracker(AccountMeterDatabase_Impl impl, SupportSQLiteDatabase database) {
        impl.internalInitInvalidationTracker(database);
    }

    public static List getDatabaseCallbacks(AccountMeterDatabase_Impl impl) {
        return impl.mCallbacks;
    }

    /**
     * Double-checked lazy init: the unlocked read skips locking once the DAO exists, and the check
     * inside synchronized(this) keeps two racing threads from creating two DAOs. The same pattern
     * repeats in every DAO getter below.
     */
    @Override
    public final DiagnosticLogDao getDiagnosticLogDao() {
        if (this.logRepository != null) {
            return this.logRepository;
        } else {
            LogRepository logRepository;
            synchronized (this) {
                if (this.logRepository == null) {
                    this.logRepository = new LogRepository(this);
                }
                logRepository = this.logRepository;
            }
            return logRepository;
        }
    }

    @Override
    public final ProfileDao getProfileDao() {
        if (this.serviceProfileDao != null) {
            return this.serviceProfileDao;
        } else {
            ServiceProfileDao serviceProfileDao;
            synchronized (this) {
                if (this.serviceProfileDao == null) {
                    this.serviceProfileDao = new ServiceProfileDao(this);
                }
                serviceProfileDao = this.serviceProfileDao;
            }
            return serviceProfileDao;
        }
    }

    @Override
    public final ServiceDao getServiceDao() {
        if (this.serviceDaoImpl != null) {
            return this.serviceDaoImpl;
        } else {
            ServiceDao_Impl serviceDaoImpl;
            synchronized (this) {
                if (this.serviceDaoImpl == null) {
                    this.serviceDaoImpl = new ServiceDao_Impl(this);
                }
                serviceDaoImpl = this.serviceDaoImpl;
            }
            return serviceDaoImpl;
        }
    }

    @Override
    public final SyncActivityDao getSyncActivityDao() {
        if (this.syncActivityDaoImpl != null) {
            return this.syncActivityDaoImpl;
        } else {
            SyncActivityDao_Impl syncActivityDaoImpl;
            synchronized (this) {
                if (this.syncActivityDaoImpl == null) {
                    this.syncActivityDaoImpl = new SyncActivityDao_Impl(this);
                }
                syncActivityDaoImpl = this.syncActivityDaoImpl;
            }
            return syncActivityDaoImpl;
        }
    }

    @Override
    public final TokenDao getTokenDao() {
        if (keyValueRepository != null) {
            return keyValueRepository;
        } else {
            KeyValueRepository repository;
            synchronized (this) {
                if (keyValueRepository == null) {
                    keyValueRepository = new KeyValueRepository(this);
                }
                repository = keyValueRepository;
            }
            return repository;
        }
    }

    @Override
    public final ViewingActivityDao getViewingActivityDao() {
        if (this.viewingActivityDao != null) {
            return this.viewingActivityDao;
        } else {
            ViewingActivityDao_Impl viewingActivityDao;
            synchronized (this) {
                if (this.viewingActivityDao == null) {
                    this.viewingActivityDao = new ViewingActivityDao_Impl(this);
                }
                viewingActivityDao = this.viewingActivityDao;
            }
            return viewingActivityDao;
        }
    }

    /**
     * Deletes every row from all six tables in a single transaction, so the deletes either all
     * commit or all roll back. It must not run on the main thread.
     */
    @Override
    public final void clearAllTables() {
        assertNotMainThread();
        SupportSQLiteDatabase db = getOpenHelper().getWritableDatabase();
        try {
            beginTransaction();
            // Defers foreign-key checks to commit time, so the order of the DELETEs below cannot
            // trip a constraint partway through.
            db.execSQL("PRAGMA defer_foreign_keys = TRUE");
            db.execSQL("DELETE FROM `viewing_activity`");
            db.execSQL("DELETE FROM `service`");
            db.execSQL("DELETE FROM `token`");
            db.execSQL("DELETE FROM `sync_activity`");
            db.execSQL("DELETE FROM `diagnostic_log`");
            db.execSQL("DELETE FROM `profile`");
            setTransactionSuccessful();
        } finally {
            endTransaction();
            // Runs even if the deletes failed: it checkpoints the write-ahead log into the main
            // file, then reclaims space.
            db.query("PRAGMA wal_checkpoint(FULL)").close();
            // SQLite cannot VACUUM inside a transaction, so this is skipped when a caller's outer
            // transaction is still open.
            if (!db.inTransaction()) {
                db.execSQL("VACUUM");
            }
        }
    }

    @Override
    protected final InvalidationTracker createInvalidationTracker() {
        HashMap map = new HashMap<>(0);
        HashMap map1 = new HashMap<>(0);
        return new InvalidationTracker(this, map, map1, "viewing_activity", "service", "token", "sync_activity", "diagnostic_log", "profile");
    }

    @Override
    protected final SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
        RoomOpenHelper helperCallback = new RoomOpenHelper(config, new AccountMeterDatabaseCallback(this), "077d984b22471285d55946453b4561f9", "8b764b810110ca6079104264de15a694");
        SupportSQLiteOpenHelper.Configuration builder = SupportSQLiteOpenHelper.Configuration.builder(config.context).name(config.name).callback(helperCallback).build();
        return config.sqliteOpenHelperFactory.create(builder);
    }

    @Override
    public final List getAutoMigrations(Map map) {
        ArrayList list = new ArrayList<>();
        list.add(new AddChannelColumnMigration());
        list.add(new AddArtificialRecordColumnMigration());
        list.add(new AddParentMediaIdColumnMigration());
        list.add(new AddDeepSyncColumnsMigration());
        return list;
    }

    @Override
    public final Set getRequiredAutoMigrationSpecs() {
        return new HashSet<>();
    }

    @Override
    protected final Map getRequiredTypeConverters() {
        HashMap map = new HashMap<>();
        map.put(ViewingActivityDao.class, Collections.emptyList());
        map.put(ServiceDao.class, Collections.emptyList());
        map.put(TokenDao.class, Collections.emptyList());
        map.put(SyncActivityDao.class, Collections.emptyList());
        map.put(DiagnosticLogDao.class, Collections.emptyList());
        map.put(ProfileDao.class, Collections.emptyList());
        return map;
    }
}
