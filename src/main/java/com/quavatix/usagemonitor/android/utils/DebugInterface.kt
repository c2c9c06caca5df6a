/*
 * Connects the SDK to a separate debug app via broadcasts, each guarded by the
 * com.quavatix.analyzeme.debug permission. The receiver answers a settings request by broadcasting
 * the stored accessibilityRules, and on an update intent commits the supplied rules to
 * PassiveSettings. unregister needs a prior register, since it removes that same receiver object.
 */
package com.quavatix.usagemonitor.android.utils

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import androidx.core.content.ContextCompat
import com.quavatix.usagemonitor.android.settings.PassiveSettings

internal object DebugInterface {
    private val mDebugBroadcastReceiver = object:BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            when (intent.action) {
                "com.quavatix.request_settings" -> {
                    RMLog.logV("Received request for settings from Debug app")
                    // Nothing is sent when no rules are stored.
                    PassiveSettings.getString("accessibilityRules")?.let {
                        sendSettingsBroadcast(context, it)
                    }
                }
                "com.quavatix.update_settings" -> {
                    RMLog.logV("Received new settings from Debug app")
                    if (intent.hasExtra("accessibility_rules_setting")) {
                        val newSettingsStr = intent.getStringExtra("accessibility_rules_setting")
                        // A null extra is skipped, so stored rules cannot be cleared this way.
                        if (newSettingsStr != null) {
                            PassiveSettings.editor.apply {
                                set("accessibilityRules", newSettingsStr)
                                commit()
                            }
                        }
                    }
                }
            }
        }
    }

    fun register(context: Context) {
        // Exported so the separate app can reach it; the permission argument limits senders to
        // holders of the debug permission.
        IntentFilter("com.quavatix.request_settings").apply {
             addAction("com.quavatix.update_settings")
        }.also { filter ->
            ContextCompat.registerReceiver(context, mDebugBroadcastReceiver, filter, "com.quavatix.analyzeme.debug", null, ContextCompat.RECEIVER_EXPORTED)
        }
    }

    fun unregister(context: Context) = context.unregisterReceiver(mDebugBroadcastReceiver)

    /**
     * This is the reply to a settings request.
     */
    private fun sendSettingsBroadcast(context: Context, settings: String) = context.sendBroadcast(Intent("com.quavatix.send_settings").apply {
        putExtra("accessibility_rules_setting", settings)
    }, "com.quavatix.analyzeme.debug")

    /**
     * Only receivers holding the debug permission get the rules text.
     */
    fun sendOverlayRules(context: Context, activeRules: String) {
        val intent: Intent = Intent("com.quavatix.overlay").apply {
            putExtra("accessibility_rules_text", activeRules)
        }
        context.sendBroadcast(intent, "com.quavatix.analyzeme.debug");
    }
}
