/*
 * Reads the profile names stored for a known service and hands them to the callback.
 */
package com.quavatix.accountmeter.sdk.external

import com.quavatix.accountmeter.sdk.internal.state.AccountMeterState
import com.quavatix.accountmeter.sdk.internal.utils.AccountLogger

suspend fun loadServiceProfileNames(
    serviceId: String,
    callback: (List<String>?) -> Unit,
) {
    try {
        // If the database is missing or the serviceId is unknown, the function returns without
        // invoking the callback at all, not even with null.
        val database = AccountMeterState.database ?: return
        database.getServiceDao().getServiceById(serviceId) ?: return
        val profiles = database.getProfileDao().getByServiceId(serviceId)
        val names = profiles.map { it.profileName }

        return callback(names)
    } catch (e: Exception) {
        AccountLogger.logError(serviceId, "Failed to getServiceProfileNames for service_id {1}", serviceId)
    }
}
