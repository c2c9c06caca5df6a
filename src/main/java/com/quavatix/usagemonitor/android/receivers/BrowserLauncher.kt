package com.quavatix.usagemonitor.android.receivers

import android.app.KeyguardManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import androidx.core.content.ContextCompat
import com.quavatix.usagemonitor.android.core.LegalDocumentsManager
import com.quavatix.usagemonitor.android.core.SDKCore
import com.quavatix.usagemonitor.android.init.ContextProvider
import com.quavatix.usagemonitor.android.settings.InternalSettings
import com.quavatix.usagemonitor.android.settings.PassiveSettings
import com.quavatix.usagemonitor.android.settings.UMSettingsEditor
import java.util.Date

/**
 * Handles scheduling of the "alternative browser" invitation.
 */
object BrowserLauncher : BroadcastReceiver() {

    /**
     * Cancels a "launch browser" notification is it is displayed to the user.
     */
    private fun cancelBrowserLaunchNotification() {
        SDKCore.notificationProviderEx?.cancelBrowserLaunchNotification(ContextProvider.applicationContext)
    }

    /**
     * Cancels the "open browser" notification if it is displayed to the user.
     */
    private fun cancelOpenBrowserNotification() {
        SDKCore.notificationProviderEx?.cancelOpenBrowserNotification(ContextProvider.applicationContext)
    }

    /**
     * Displays the "launch browser" notification.
     */
    private fun showBrowserLaunchNotification() {
        SDKCore.notificationProviderEx?.showBrowserLaunchNotification(ContextProvider.applicationContext)
    }

    /**
     * Displays the "open browser" notification.
     */
    private fun showOpenBrowserNotification() {
        SDKCore.notificationProviderEx?.showOpenBrowserNotification(ContextProvider.applicationContext)
    }

    /**
     * Instructs the Android OS to open the configured browser launcher URL, and records the time.
     * @param context the Android context
     */
    fun launchBrowser(context : Context) {
        val url = PassiveSettings.getString("browserLauncherUrl")
        val i = Intent(Intent.ACTION_VIEW)

        i.data = Uri.parse(url)
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // Checking resolveActivity first avoids starting an intent no app can handle. Any failure
        // to start is ignored.
        if (i.resolveActivity(context.packageManager) != null) {
            try {
                context.startActivity(i)
            } catch (ignored: Exception) {
            }
        }
        // The time is recorded even when nothing was opened, which restarts the interval checked
        // in onReceive.
        val editor: UMSettingsEditor = PassiveSettings.editor
        editor.set("lastBrowserLauncherNotificationTime", Date().time)
        editor.commit()
    }

    /**
     * Begins monitoring system intents representing changes to the current screen lock state.
     */
    fun register(context: Context) {
        val filter = IntentFilter(Intent.ACTION_SCREEN_ON)
        filter.addAction(Intent.ACTION_SCREEN_OFF)
        filter.addAction(Intent.ACTION_USER_PRESENT)

        // The single object instance is registered. Calling register again before unregister adds
        // a second registration of the same receiver.
        ContextCompat.registerReceiver(context, this, filter, ContextCompat.RECEIVER_EXPORTED)
    }

    /**
     * Ends monitoring system intents representing changes to the current screen lock state.
     */
    fun unregister(context: Context) {
        // Throws IllegalArgumentException if register was not called first.
        context.unregisterReceiver(this)
    }

    /**
     * Called when registered events (screen turning on, screen turning off, user entering PIN) occur.
     */
    override fun onReceive(context: Context, intent: Intent) {
        // Any unmet precondition clears both notifications, so none stays visible after opting out
        // or before setup is complete.
        if (!PassiveSettings.isRegistered() || !LegalDocumentsManager.hasAcceptedLegalDocuments() || !InternalSettings.getBoolean("onboardingComplete") || !PassiveSettings.getBoolean("enableBrowserLauncher")) {
            cancelBrowserLaunchNotification()
            cancelOpenBrowserNotification()
            return
        }

        val url = PassiveSettings.getString("browserLauncherUrl")
        // Null and empty URL both take this branch.
        if (url?.isEmpty() != false) {
            cancelBrowserLaunchNotification()
            cancelOpenBrowserNotification()
            return
        }

        val nowInMs = Date().time
        val lastNotificationInMs = PassiveSettings.getLong("lastBrowserLauncherNotificationTime")
        // browserLauncherInterval is in seconds. For example, 3600 gives 3,600,000 ms: with the
        // last time at T, nothing changes until now exceeds T + 3,600,000. Multiplying by a Long
        // avoids Int overflow.
        val intervalInMs = PassiveSettings.getInteger("browserLauncherInterval") * 1000L

        // Within the interval both notifications are left as they are, neither shown nor
        // cancelled.
        if (nowInMs - intervalInMs <= lastNotificationInMs) {
            return
        }
        
        // A missing KeyguardManager counts as unlocked.
        val keyguardManager = context.getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager?
        val locked = keyguardManager?.isKeyguardLocked ?: false

        // && binds tighter than ||, so the second branch is (screen on and unlocked) or user
        // present. On screen off the launch notification replaces the open one. On unlock the open
        // notification replaces the launch one. On screen on while locked, the launch one is shown
        // and the open one is left as is.
        if (intent.action == Intent.ACTION_SCREEN_OFF) {
            showBrowserLaunchNotification()
            cancelOpenBrowserNotification()
        } else if (intent.action == Intent.ACTION_SCREEN_ON && !locked || intent.action == Intent.ACTION_USER_PRESENT) {
            cancelBrowserLaunchNotification()
            showOpenBrowserNotification()
        } else {
            showBrowserLaunchNotification()
        }
    }
}
