package com.quavatix.usagemonitor.android.receivers

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.quavatix.usagemonitor.android.UMSDK
import com.quavatix.usagemonitor.android.core.MonitorManager
import com.quavatix.usagemonitor.android.core.SDKCore
import com.quavatix.usagemonitor.android.localservice.LocalService
import com.quavatix.usagemonitor.android.strings.AppStringsManager
import com.quavatix.usagemonitor.android.utils.RMLog

/** Broadcast receiver that handles locale changes on the device.
 *
 * <p>
 * It handles the intent for the locale change event, starts the local service if monitoring is
 * allowed, notifies the notification provider and refreshes the strings.
 */
class LocaleChangedReceiver : BroadcastReceiver() {

    /** Called when the receiver receives an intent containing the ACTION_LOCALE_CHANGED action.
     *
     * @param context Application context
     * @param intent The intent received.
     */
    override fun onReceive(context: Context, intent: Intent) {
        // All work waits for SDK activation, including the string refresh.
        if (UMSDK.isSDKActivated()) {
            if (Intent.ACTION_LOCALE_CHANGED == intent.action) {
                RMLog.logV("LocaleChangedReceiver called.")
                // Only the service start depends on canMonitor. The notification provider and the
                // strings are updated regardless.
                if (MonitorManager.canMonitor()) {
                    LocalService.startService(context)
                }

                // With no provider set, no notification update happens.
                SDKCore.notificationProviderEx?.onLocaleChanged(context)

                AppStringsManager.refreshStringsAsync()
            }
        }
    }
}
