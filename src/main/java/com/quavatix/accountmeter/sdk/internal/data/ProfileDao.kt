package com.quavatix.accountmeter.sdk.internal.data

/** The profile table: the profiles of each connected service. */
interface ProfileDao {
    /**
     * Removes every profile row of the given service.
     */
    suspend fun deleteByServiceId(serviceId: String)
    suspend fun insertAll(profiles: List<ProfileEntity>)
    suspend fun getByServiceId(serviceId: String): List<ProfileEntity>
    suspend fun getServiceProfileList(serviceId: String): List<ProfileEntity>
}
