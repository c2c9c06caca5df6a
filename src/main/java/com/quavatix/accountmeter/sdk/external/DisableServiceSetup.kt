/*
 * Tears down a service's setup by deleting its stored profiles, expiring its tokens as of now,
 * saving the service record, and closing the setup activity with result code 2.
 */
package com.quavatix.accountmeter.sdk.external

import com.quavatix.accountmeter.sdk.internal.data.Service
import com.quavatix.accountmeter.sdk.internal.state.AccountMeterState
import com.quavatix.accountmeter.sdk.internal.utils.AccountLogger
import java.util.Date

suspend fun disableServiceSetup(
    service: Service,
    connectionStatus: ConnectionStatus,
    activity: AccountMeterSetupActivity,
) {
    AccountLogger.logVerbose(
        service.id,
        "AccountMeterSetupActivity marking service as $connectionStatus",
    )
    try {
        AccountLogger.logVerbose(service.id, "Clearing database entries for ${service.id}")
        // If AccountMeterState.database is null, each database step is skipped without error, and
        // the activity is still given its result and finished.
        AccountMeterState.database?.getProfileDao()?.deleteByServiceId(service.id)
        AccountMeterState.database?.getTokenDao()
            ?.expireByServiceId(service.id, Date())

        AccountMeterState.database?.getServiceDao()?.updateService(service)

        activity.setResult(2)
        activity.finish()
    } catch (e: Exception) {
        AccountLogger.logError(service.id, "AccountMeterSetupActivity failed to mark service as $connectionStatus")
    }
}
