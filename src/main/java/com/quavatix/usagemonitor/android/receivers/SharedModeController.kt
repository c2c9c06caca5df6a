/*
 * Keeps the local service running whenever monitoring is allowed, and shows the user-selection
 * notification when the screen becomes on and unlocked. Settings callbacks and the Task entry
 * point all lead to refreshService. The screen receiver also tracks the shared screenOn flag so
 * the notification appears once per unlock rather than on every broadcast. startListening must run
 * before stopListening, which removes the receiver and observers that startListening added.
 */
package com.quavatix.usagemonitor.android.receivers

import android.app.KeyguardManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import androidx.core.content.ContextCompat
import com.quavatix.usagemonitor.android.UMSDK
import com.quavatix.usagemonitor.android.core.LegalDocumentsManager
import com.quavatix.usagemonitor.android.core.MonitorManager
import com.quavatix.usagemonitor.android.core.SDKCore
import com.quavatix.usagemonitor.android.core.Task
import com.quavatix.usagemonitor.android.init.ContextProvider
import com.quavatix.usagemonitor.android.localservice.LocalService
import com.quavatix.usagemonitor.android.settings.InternalSettings
import com.quavatix.usagemonitor.android.settings.PassiveSettings
import com.quavatix.usagemonitor.android.settings.SetConsumer
import com.quavatix.usagemonitor.android.settings.SetListener
import com.quavatix.usagemonitor.android.settings.UserSettingsStore
import com.quavatix.usagemonitor.android.utils.ErrorLogger

object SharedModeController : SetConsumer, SetListener, Task {

    /** Whether the screen is currently treated as on and unlocked. */
    private var screenOn: Boolean = false

    private fun hasSessions(): Boolean {
        // A session exists once the store holds at least one user; with zero users the screen
        // receiver cancels the notification instead.
        return UserSettingsStore.instance.getUserCount() > 0
    }

    override fun execute() {
        refreshService(ContextProvider.applicationContext)
    }

    override fun accept(keysAffected: Set<String>) {
        // Only these two keys trigger a refresh; other changed keys are ignored.
        if (keysAffected.contains("guestModeActive") || keysAffected.contains(
                "onboardingComplete"
            )
        ) {
            refreshService(ContextProvider.applicationContext)
        }
    }

    override fun onSetChanged(keysAffected: Set<String>) {
        // Only a change to clientId or userEmailAddress triggers a refresh.
        if (keysAffected.contains("clientId") || keysAffected.contains(
                "userEmailAddress"
            )
        ) {
            refreshService(ContextProvider.applicationContext)
        }
    }

    /**
     * Start listening for screen on/off and user-present intents, and for settings changes.
     *
     * @param context Application context
     */
    fun startListening(context: Context) {
        try {
            // Seeds screenOn from the keyguard: unlocked, or no KeyguardManager, gives true, so an
            // immediate USER_PRESENT shows nothing; if this throws, screenOn keeps its prior
            // value.
            val keyguardManager =
                context.getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager?
            screenOn = !(keyguardManager?.isKeyguardLocked
                ?: false)
        } catch (e: Exception) {
           ErrorLogger.reportError("Exception in SharedModeController.startListening()", e)
        }
        val filter = IntentFilter(Intent.ACTION_SCREEN_ON)
        filter.addAction(Intent.ACTION_SCREEN_OFF)
        filter.addAction(Intent.ACTION_USER_PRESENT)
        ContextCompat.registerReceiver(
            context,
            mScreenReceiver,
            filter,
            ContextCompat.RECEIVER_EXPORTED
        )
        InternalSettings.addObserver(this@SharedModeController)
        PassiveSettings.addObserver(this@SharedModeController)
        LegalDocumentsManager.addObserver(this@SharedModeController)
        // Refreshes once at start so the service need not wait for a first broadcast or settings
        // change.
        refreshService(context)
    }

    /**
     * Stop listening for screen intents and settings changes.
     *
     * @param context Application context
     */
    fun stopListening(context: Context) {
        // Android throws if the receiver was never registered, so call this only after
        // startListening.
        context.unregisterReceiver(mScreenReceiver)
        InternalSettings.removeObserver(this@SharedModeController)
        PassiveSettings.removeObserver(this@SharedModeController)
        LegalDocumentsManager.removeObserver(this@SharedModeController)
    }

    /**
     * Starts the local service if monitoring is allowed.
     */
    fun refreshService(context: Context) {
        if (MonitorManager.canMonitor()) {
            LocalService.startService(context)
        }
    }

    private val mScreenReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            try {
                val onboardingComplete =
                    InternalSettings.getBoolean("onboardingComplete")
                // All four conditions must hold; if any fails, the notification is cancelled and
                // screenOn is left unchanged.
                if (UMSDK.isUserRegistered() && onboardingComplete && LegalDocumentsManager.hasAcceptedLegalDocuments() && hasSessions()) {
                    refreshService(context)
                    val keyguardManager =
                        context.getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager?
                    val locked = keyguardManager?.isKeyguardLocked ?: false
                    val action = intent.action
                    // Example: SCREEN_ON while locked takes the else branch and clears screenOn;
                    // the later USER_PRESENT finds it false, shows the notification and sets it
                    // true. An unlocked SCREEN_ON followed by USER_PRESENT shows it only once.
                    if (action != null && (action == Intent.ACTION_SCREEN_ON && !locked || action == Intent.ACTION_USER_PRESENT)) {
                        if (!screenOn) {
                            screenOn = true
                            SDKCore.notificationProviderEx?.showSelectUserNotification(context)
                        }
                    } else {
                        // SCREEN_OFF, a locked SCREEN_ON or a null action resets the flag, so the
                        // next unlock shows the notification again.
                        screenOn = false
                    }
                } else {
                    SDKCore.notificationProviderEx?.cancelSelectUserNotification(context)
                }
            } catch (e: Exception) {
                // Exceptions are reported instead of rethrown, so they do not escape the broadcast
                // callback.
                ErrorLogger.reportError(
                    "Exception in SharedModeController.ScreenReceiver.onReceive()", e
                )
            }
        }
    }
}
