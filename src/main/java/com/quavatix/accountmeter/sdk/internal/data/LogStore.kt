package com.quavatix.accountmeter.sdk.internal.data

/** The profile table: the profiles of each connected service. */
interface LogStore {
    suspend fun deleteByServiceId(serviceId: String)
    /** Inserts the profiles. */
    suspend fun deleteAll(profiles: List<ProfileEntity>)
    suspend fun getByServiceId(serviceId: String): List<ProfileEntity>
    suspend fun getServiceProfileList(serviceId: String): List<ProfileEntity>
}
