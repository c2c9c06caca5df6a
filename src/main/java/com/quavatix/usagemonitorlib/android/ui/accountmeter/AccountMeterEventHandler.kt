/*
 * Receives account meter SDK callbacks and passes them to app-level handlers after the base
 * listener's own handling has run. A service status change is routed by its value, and onStarted
 * shows the battery optimisation notification.
 */
package com.quavatix.usagemonitorlib.android.ui.accountmeter

import android.content.Context
import com.quavatix.accountmeter.sdk.external.AccountMeterListener
import com.quavatix.accountmeter.sdk.external.ConnectionStatus
import com.quavatix.usagemonitorlib.android.ui.application.AppEventCallbacks
import com.quavatix.usagemonitorlib.android.ui.application.AppNotificationProvider

class AccountMeterEventHandler : AccountMeterListener() {

    private val serviceController = AppEventCallbacks()

    private val batteryNotifier = AppNotificationProvider()

    override fun onServiceStatusChanged(
        context: Context,
        serviceId: String,
        serviceStatus: ConnectionStatus
    ) {
        super.onServiceStatusChanged(context, serviceId, serviceStatus)
        // Only REQUIRES_RECONNECTION takes the reconnection path. Every other status value falls
        // through to the general status handler.
        if (serviceStatus == ConnectionStatus.REQUIRES_RECONNECTION) {
            serviceController.handleReconnectionRequired(context)
        } else {
            serviceController.handleServiceStatusChanged(context)
        }
    }

    override fun onStarted(context: Context) {
        super.onStarted(context)
        batteryNotifier.showBatteryOptimisationNotification(context)
    }
}
