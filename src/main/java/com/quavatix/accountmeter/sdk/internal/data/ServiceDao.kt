package com.quavatix.accountmeter.sdk.internal.data

import androidx.lifecycle.LiveData
import com.quavatix.accountmeter.sdk.external.ServiceData

/** The service table: one row per service of the manifest, with its connection status and sync times. */
interface ServiceDao {
    suspend fun getServiceById(id: String): Service?
    suspend fun updateService(service: Service)
    suspend fun insert(service: Service)
    suspend fun delete(service: Service)
    suspend fun getServices(): List<Service>
    /**
     * The only non-suspending read. It queries on the calling thread and returns rows sorted by
     * id.
     */
    fun getAllItemsAsList(): List<Service>
    fun observeServices(): LiveData<List<ServiceData>>
}
