/*
 * Completes a service's setup by replacing its stored profiles with the ones the ServiceProcessor
 * collected, saving the service record, and closing the setup activity with result code 1.
 */
package com.quavatix.accountmeter.sdk.external

import com.quavatix.accountmeter.sdk.internal.data.ProfileEntity
import com.quavatix.accountmeter.sdk.internal.data.Service
import com.quavatix.accountmeter.sdk.internal.serviceprocessors.ServiceProcessor
import com.quavatix.accountmeter.sdk.internal.state.AccountMeterState
import com.quavatix.accountmeter.sdk.internal.utils.AccountLogger
import java.util.Date

suspend fun enableServiceSetup(
    service: Service,
    connectionStatus: ConnectionStatus,
    processor: ServiceProcessor,
    activity: AccountMeterSetupActivity,
) {
    AccountLogger.logVerbose(
        service.id,
        "AccountMeterSetupActivity marking service as $connectionStatus",
    )
    try {
        val profileEntries: MutableList<ProfileEntity> = mutableListOf()

        // The delete runs before any insert so the new entries replace the old ones; it is keyed
        // on processor.serviceId rather than service.id.
        AccountMeterState.database?.getProfileDao()?.deleteByServiceId(
            processor.serviceId
        )

        // When pendingProfiles has entries, only they are used; otherwise a single entry comes
        // from profileName and profileId, so a profile with an empty name but a non-empty id still
        // yields one entry.
        if (processor.pendingProfiles.isNotEmpty()) {
            processor.pendingProfiles.forEach {
                val item = ProfileEntity(processor.serviceId, Date(), it.name, it.id)

                profileEntries.add(item)
            }
        } else if (processor.profileName.isNotEmpty() || processor.profileId.isNotEmpty()) {
            val item = ProfileEntity(processor.serviceId, Date(), processor.profileName, processor.profileId)

            profileEntries.add(item)
        }

        // With nothing collected, the service ends up with no stored profiles after the delete
        // above.
        if (profileEntries.isNotEmpty()) {
            AccountMeterState.database?.getProfileDao()?.insertAll(profileEntries)
        }

        AccountMeterState.database?.getServiceDao()?.updateService(service)

        activity.setResult(1)
        activity.finish()
    } catch (e: Exception) {
        AccountLogger.logError(service.id, "AccountMeterSetupActivity failed to mark service as $connectionStatus")
    }
}
