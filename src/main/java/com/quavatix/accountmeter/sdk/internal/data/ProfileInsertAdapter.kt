package com.quavatix.accountmeter.sdk.internal.data

import androidx.room.EntityInsertionAdapter
import androidx.room.RoomDatabase
import androidx.sqlite.db.SupportSQLiteStatement

/** Inserts rows of the profile table. */
class ProfileInsertAdapter(private val dao: ServiceProfileDao, database: RoomDatabase) : EntityInsertionAdapter<ProfileEntity>(database) {
    override fun createQuery() =
        "INSERT OR ABORT INTO `profile` (`service_id`,`date_created`,`profile_name`,`profile_id`,`id`) VALUES (?,?,?,?,nullif(?, 0))"

    override fun bind(statement: SupportSQLiteStatement, entity: ProfileEntity) {
        statement.bindString(1, entity.serviceId)
        // The date is stored as epoch milliseconds.
        statement.bindLong(2, entity.dateCreated.time)
        statement.bindString(3, entity.profileName)
        statement.bindString(4, entity.profileId)
        statement.bindLong(5, entity.id)
    }
}
