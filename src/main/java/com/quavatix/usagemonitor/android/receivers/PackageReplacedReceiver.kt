/*
 * Restarts monitoring after this app's own package is replaced, but only while the SDK is
 * activated.
 */
package com.quavatix.usagemonitor.android.receivers

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.quavatix.usagemonitor.android.UMSDK
import com.quavatix.usagemonitor.android.localservice.LocalServiceLauncher
import com.quavatix.usagemonitor.android.utils.RMLog

/**
 * Receiver that listens for our own package replacement.
 */
class PackageReplacedReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        // Other actions are ignored; LocalServiceLauncher decides whether monitoring is allowed
        // and receives the reason "packageReplaced".
        if (UMSDK.isSDKActivated() && intent.action == Intent.ACTION_MY_PACKAGE_REPLACED) {
            RMLog.logV("PackageReplacedReceiver.onReceive")
            LocalServiceLauncher.startMonitoringIfAllowed(context, "packageReplaced")
        }
    }
}
