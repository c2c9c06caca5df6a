package com.quavatix.accountmeter.sdk.internal.data

import java.util.Date

/** The token table: values the service processors keep per service, expired rather than overwritten. */
interface TokenDao {
    suspend fun deleteOlderThan(date: Date)
    suspend fun expireByServiceId(serviceId: String, date: Date)
    /**
     * Returns null when the service has no unexpired token under that key name.
     */
    suspend fun getNonExpiredToken(serviceId: String, keyName: String): Token?
    suspend fun getByServiceIdAndKey(serviceId: String, keyName: String): Token?
    suspend fun expireByKey(date: Date, serviceId: String, keyName: String)
    suspend fun insert(token: Token)
    /**
     * Keyed by service id and key name, like the lookups above.
     */
    suspend fun putValue(serviceId: String, keyName: String, value: String)
}
