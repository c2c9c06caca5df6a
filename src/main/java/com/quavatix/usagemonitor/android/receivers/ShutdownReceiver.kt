package com.quavatix.usagemonitor.android.receivers

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import androidx.core.content.ContextCompat
import com.quavatix.usagemonitor.android.UMSDK
import com.quavatix.usagemonitor.android.core.MonitorManager
import com.quavatix.usagemonitor.android.utils.RMLog

/** Broadcast receiver that handles device shutting down.
 *
 * <p>
 * It handles the intent for shutdown or quick-boot power off of the device.
 */
class ShutdownReceiver
/**
 * Default constructor.
 */
private constructor() : BroadcastReceiver() {

    // Any action other than ACTION_SHUTDOWN, including both quick-boot power-off actions, is
    // recorded as "deviceHibernate".
    override fun onReceive(context: Context, intent: Intent) {
        if (UMSDK.isSDKActivated()) {
            RMLog.logV("ShutdownReceiver called.")

            if (MonitorManager.canMonitor()) {
                val isShutdown = Intent.ACTION_SHUTDOWN == intent.action
                val value = if (isShutdown) "deviceShutdown" else "deviceHibernate"
                MonitorManager.stopMonitoring(value)
            }
        }
    }

    /** Companion object that registers the receiver, and unregisters it.
     *
     */
    companion object {

        /** Instance of this receiver.
         *
         */
        private val instance = ShutdownReceiver()

        /** Registers the receiver for the shutdown and quick-boot power off actions.
         *
         * @param context Application context
         */
        fun register(context: Context) {
            // The constructor is private, so only the companion's instance is ever registered or
            // unregistered here.
            val filter = IntentFilter(Intent.ACTION_SHUTDOWN)
            filter.addAction("android.intent.action.QUICKBOOT_POWEROFF")
            filter.addAction("com.htc.intent.action.QUICKBOOT_POWEROFF")
            ContextCompat.registerReceiver(
                context,
                instance,
                filter,
                ContextCompat.RECEIVER_EXPORTED
            )
        }

        /** Unregisters the receiver for the shutdown and quick-boot power off actions.
         *
         * @param context Application context
         */
        fun unregister(context: Context) {
            // Throws IllegalArgumentException unless register ran first.
            context.unregisterReceiver(instance)
        }
    }

}
