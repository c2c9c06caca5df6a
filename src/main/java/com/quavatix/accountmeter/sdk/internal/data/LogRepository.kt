package com.quavatix.accountmeter.sdk.internal.data

import androidx.room.CoroutinesRoom
import androidx.room.RoomDatabase
import androidx.room.RoomSQLiteQuery
import java.util.Date
import java.util.concurrent.Callable

/** The diagnostic_log table. */
class LogRepository(@JvmField val database: RoomDatabase) : DiagnosticLogDao {
    @JvmField val converter = Converters()
    @JvmField val insertAdapter = DiagnosticLogInsertAdapter(this, database)
    @JvmField val updateAdapter = DiagnosticLogUpdateAdapter(this, database)
    /**
     * Used only by deleteSaved.
     */
    private val deleteSaved = DeleteSavedDiagnosticLogStatement(database)

    override suspend fun insertDiagnosticLog(log: DiagnosticLog) {
        CoroutinesRoom.execute(database, true, InsertDiagnosticLogCallable(this, log))
    }

    /** Marks the rows as they are now (saved to a DGP). */
    override suspend fun update(logs: List<DiagnosticLog>) {
        CoroutinesRoom.execute(database, true, UpdateDiagnosticLogsCallable(this, logs))
    }

    override suspend fun deleteSaved() {
        CoroutinesRoom.execute(database, true, Callable {
            val statement = deleteSaved.acquire()
            try {
                // The statement is acquired before the transaction and released in finally, even
                // if the delete throws.
                database.runInTransaction { statement.executeUpdateDelete() }
            } finally {
                deleteSaved.release(statement)
            }
        })
    }

    override suspend fun getUnsent(): List<DiagnosticLog> {
        // Only logs not yet saved to a DGP; update is what marks them once saved.
        val query = RoomSQLiteQuery.acquire("SELECT * FROM diagnostic_log WHERE saved_to_dgp = 0", 0)
        return CoroutinesRoom.execute(database, false, Callable {
            val list = ArrayList<DiagnosticLog>()
            // text gives null for an SQL NULL in the nullable text columns.
            database.query(query, null).use { c ->
                fun text(column: String) = c.getColumnIndexOrThrow(column).let { if (c.isNull(it)) null else c.getString(it) }
                while (c.moveToNext()) {
                    // LogLevel.valueOf throws on a stored level with no matching constant, so
                    // renaming a constant breaks reading older rows.
                    list.add(DiagnosticLog(Date(c.getLong(c.getColumnIndexOrThrow("date_created"))),
                            LogLevel.valueOf(c.getString(c.getColumnIndexOrThrow("level"))),
                            text("component"), text("message"), text("value1"), text("value2"), text("value3"), text("value4"),
                            c.getInt(c.getColumnIndexOrThrow("saved_to_dgp")) != 0)
                            .apply { id = c.getLong(c.getColumnIndexOrThrow("id")) })
                }
            }
            query.release()
            list
        })
    }
}
