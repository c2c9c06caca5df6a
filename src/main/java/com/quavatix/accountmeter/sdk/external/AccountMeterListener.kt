package com.quavatix.accountmeter.sdk.external

import android.content.Context

/**
 * Both methods have empty bodies, so subclasses override only what they need.
 */
abstract class AccountMeterListener {

    /**
     * Called by the account meter to report on itself.
     */
    open fun onStarted(context: Context) {}

    /**
     * Called by the sdk to report on the service statuses.
     * @param serviceStatus the new status
     * @param context currentContext
     * @param serviceId the id of the service
     */
    open fun onServiceStatusChanged(context: Context, serviceId: String, serviceStatus: ConnectionStatus) {}
}
