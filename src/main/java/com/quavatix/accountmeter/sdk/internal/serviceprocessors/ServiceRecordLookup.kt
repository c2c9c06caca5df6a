/*
 * Fetches the stored Service row for the processor's serviceId. Returns null when
 * AccountMeterState has no database or no row matches.
 */
package com.quavatix.accountmeter.sdk.internal.serviceprocessors

import com.quavatix.accountmeter.sdk.internal.data.Service
import com.quavatix.accountmeter.sdk.internal.state.AccountMeterState

internal class ServiceRecordLookup(private val serviceProcessor: ServiceProcessor) {

    suspend fun lookUp(): Service? {
        val database = AccountMeterState.database ?: return null
        return database.getServiceDao().getServiceById(serviceProcessor.serviceId)
    }

}
