package com.quavatix.accountmeter.sdk.internal.data

import androidx.room.CoroutinesRoom
import androidx.room.RoomDatabase
import androidx.room.RoomSQLiteQuery
import java.util.Date
import java.util.concurrent.Callable

/** The token table. */
class KeyValueRepository(@JvmField val database: RoomDatabase) : TokenDao {
    /**
     * The statements are created once and shared with the callables, which acquire and release
     * them around each call.
     */
    @JvmField val converter = Converters()
    @JvmField val insertAdapter = TokenInsertionAdapter(this, database)
    @JvmField val expireByServiceQuery = ExpireTokenByServiceQuery(database)
    @JvmField val expireByKeyQuery = ExpireTokenByKeyQuery(database)
    @JvmField val deleteExpiredQuery = DeleteExpiredTokensQuery(database)

    override suspend fun deleteOlderThan(date: Date) {
        CoroutinesRoom.execute(database, true, DeleteExpiredTokensCallable(this, date))
    }

    override suspend fun expireByServiceId(serviceId: String, date: Date) {
        CoroutinesRoom.execute(database, true, ExpireTokensByServiceCallable(this, date, serviceId))
    }

    override suspend fun expireByKey(date: Date, serviceId: String, keyName: String) {
        CoroutinesRoom.execute(database, true, ExpireTokenByKeyCallable(this, date, serviceId, keyName))
    }

    override suspend fun insert(token: Token) {
        CoroutinesRoom.execute(database, true, TransactionalInsertCallable(this, token))
    }

    /**
     * Example: two unexpired rows for the pair, created at 100 and 200, give the one created at
     * 200. The returned token always has a null expiry date; no row gives null.
     */
    override suspend fun getNonExpiredToken(serviceId: String, keyName: String): Token? {
        val query = RoomSQLiteQuery.acquire(
            "SELECT * FROM token WHERE service_id = ? AND key_name = ? AND date_expired IS NULL ORDER BY date_created DESC LIMIT 1", 2)
        query.bindString(1, serviceId)
        query.bindString(2, keyName)
        // false: a read that runs outside a transaction.
        return CoroutinesRoom.execute(database, false, Callable {
            database.query(query, null).use { cursor ->
                if (!cursor.moveToFirst()) return@Callable null
                Token(
                    cursor.getString(cursor.getColumnIndexOrThrow("service_id")),
                    cursor.getString(cursor.getColumnIndexOrThrow("key_name")),
                    cursor.getString(cursor.getColumnIndexOrThrow("value")),
                    Date(cursor.getLong(cursor.getColumnIndexOrThrow("date_created"))),
                    null,
                ).apply { id = cursor.getLong(cursor.getColumnIndexOrThrow("id")) }
            }.also { query.release() }
        })
    }

    /**
     * Same lookup as getNonExpiredToken, so expired rows are never returned.
     */
    override suspend fun getByServiceIdAndKey(serviceId: String, keyName: String): Token? = getNonExpiredToken(serviceId, keyName)

    override suspend fun putValue(serviceId: String, keyName: String, value: String) =
        TokenRepository.updateToken(this, serviceId, keyName, value)
}
