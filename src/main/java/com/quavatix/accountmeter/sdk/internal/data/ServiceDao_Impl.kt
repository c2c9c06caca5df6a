package com.quavatix.accountmeter.sdk.internal.data

import android.database.Cursor
import androidx.lifecycle.LiveData
import androidx.room.CoroutinesRoom
import androidx.room.RoomDatabase
import com.quavatix.accountmeter.sdk.external.ConnectionStatus
import com.quavatix.accountmeter.sdk.external.ServiceData
import java.util.concurrent.Callable

/** The service table. */
class ServiceDao_Impl(private val database: RoomDatabase) : ServiceDao {
    /**
     * A getter, so each use asks the open helper for the writable database.
     */
    private val db get() = database.openHelper.writableDatabase

    /** A write in Room's own transaction, whose end tells the observers of the table. */
    private fun write(statement: () -> Unit) = database.runInTransaction(statement)

    private fun readServices(cursor: Cursor): List<Service> = cursor.use { c ->
        val list = ArrayList<Service>()
        while (c.moveToNext()) {
            // ConnectionStatus.valueOf throws on a stored status that matches no constant.
            list.add(Service(c.getString(c.getColumnIndexOrThrow("id")),
                    ConnectionStatus.valueOf(c.getString(c.getColumnIndexOrThrow("status"))),
                    c.getInt(c.getColumnIndexOrThrow("performed_first_sync")) != 0,
                    c.getLong(c.getColumnIndexOrThrow("virtual_time_of_last_sync_attempt")),
                    c.getLong(c.getColumnIndexOrThrow("virtual_time_of_last_successful_sync")),
                    c.getLong(c.getColumnIndexOrThrow("virtual_time_of_last_successful_deep_sync"))))
        }
        list
    }

    /**
     * The order must match the columns named in both updateService and insert, where the id is
     * appended last. performedFirstSync is stored as 1 or 0.
     */
    private fun values(service: Service): Array<Any> = arrayOf(service.status.name, if (service.performedFirstSync) 1 else 0,
            service.virtualTimeOfLastSyncAttempt, service.virtualTimeOfLastSuccessfulSync, service.virtualTimeOfLastSuccessfulDeepSync)

    override suspend fun getServiceById(id: String): Service? = CoroutinesRoom.execute(database, false, Callable {
        readServices(db.query("SELECT * FROM service WHERE id = ?", arrayOf(id))).firstOrNull()
    })

    override suspend fun updateService(service: Service) {
        // An id that is not in the table changes no row and raises nothing.
        CoroutinesRoom.execute(database, true, Callable { write {
            db.execSQL("UPDATE service SET status = ?, performed_first_sync = ?, virtual_time_of_last_sync_attempt = ?, " +
                    "virtual_time_of_last_successful_sync = ?, virtual_time_of_last_successful_deep_sync = ? WHERE id = ?",
                    values(service) + service.id)
        } })
    }

    override suspend fun insert(service: Service) {
        CoroutinesRoom.execute(database, true, Callable { write {
            // A constraint conflict aborts the statement, and the exception reaches the caller.
            db.execSQL("INSERT OR ABORT INTO service (status, performed_first_sync, virtual_time_of_last_sync_attempt, " +
                    "virtual_time_of_last_successful_sync, virtual_time_of_last_successful_deep_sync, id) VALUES (?, ?, ?, ?, ?, ?)",
                    values(service) + service.id)
        } })
    }

    override suspend fun delete(service: Service) {
        CoroutinesRoom.execute(database, true, Callable { write { db.execSQL("DELETE FROM service WHERE id = ?", arrayOf(service.id)) } })
    }

    override suspend fun getServices(): List<Service> = CoroutinesRoom.execute(database, false, Callable { getAllItemsAsList() })

    /**
     * Also runs inside the callable of observeServices.
     */
    override fun getAllItemsAsList(): List<Service> = readServices(db.query("SELECT * FROM service ORDER BY id", arrayOf()))

    /** The services with the names of their profiles, again each time either table changes. */
    override fun observeServices(): LiveData<List<ServiceData>> =
        database.invalidationTracker.createLiveData(arrayOf("service", "profile"), false, Callable {
            // Example: profiles "A" and then "B", by creation date, give "A, B"; a service without
            // profiles gives "".
            getAllItemsAsList().map { service ->
                val profiles = db.query("SELECT profile_name FROM profile WHERE service_id = ? ORDER BY date_created", arrayOf(service.id)).use { c ->
                    generateSequence { if (c.moveToNext()) c.getString(0) else null }.toList()
                }
                ServiceData(service.id, service.status, service.virtualTimeOfLastSyncAttempt, service.virtualTimeOfLastSuccessfulSync,
                        profiles.joinToString(", "))
            }
        })
}
