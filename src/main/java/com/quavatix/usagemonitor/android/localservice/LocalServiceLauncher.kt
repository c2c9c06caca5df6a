package com.quavatix.usagemonitor.android.localservice

import android.content.Context
import com.quavatix.usagemonitor.android.core.MonitorManager
import com.quavatix.usagemonitor.android.utils.RMLog

/** Starts the monitoring service when the SDK may monitor. */
object LocalServiceLauncher {
    fun startFromBootReceiver(context: Context) = startMonitoringIfAllowed(context, "deviceBoot")

    fun startMonitoringIfAllowed(context: Context, reason: String) {
        if (MonitorManager.canMonitor()) {
            RMLog.logV("LocalServiceLauncher starting the service: $reason")
            LocalService.startService(context, reason)
        }
    }
}
