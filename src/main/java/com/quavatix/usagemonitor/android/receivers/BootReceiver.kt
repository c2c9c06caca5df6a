package com.quavatix.usagemonitor.android.receivers

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.quavatix.usagemonitor.android.UMSDK
import com.quavatix.usagemonitor.android.localservice.LocalServiceLauncher
import com.quavatix.usagemonitor.android.utils.RMLog

/** Broadcast receiver that handles reboot of the device.
 *
 * <p>
 * After boot, if the SDK is activated, it starts the local service.
 */
class BootReceiver : BroadcastReceiver() {

    /** Called when the receiver receives an intent containing the BOOT_COMPLETED action.
     *
     * Starts the local service if the SDK is activated.
     *
     * @param context Application context
     * @param intent The intent received.
     */
    override fun onReceive(context: Context, intent: Intent) {
        // Any other action delivered here is ignored.
        if (Intent.ACTION_BOOT_COMPLETED == intent.action)
        {
            // Nothing is started on a device where the SDK is not activated.
            if (UMSDK.isSDKActivated()) {
                RMLog.logV("BootReceiver called.")
                LocalServiceLauncher.startFromBootReceiver(context)
            }
        }
    }
}
