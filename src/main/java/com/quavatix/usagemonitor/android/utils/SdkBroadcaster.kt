/*
 * Sends SDK events as local broadcasts inside the app through LocalBroadcastManager. Every event
 * except update-state is also kept in a copy-on-write list, so resendCachedIntents can dispatch
 * them again. Cached intents stay until removeCachedIntent drops them.
 */
package com.quavatix.usagemonitor.android.utils

import android.content.Intent
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.quavatix.usagemonitor.android.init.ContextProvider
import java.util.concurrent.CopyOnWriteArrayList

object SdkBroadcaster {
    /**
     * Copy-on-write lets resendCachedIntents iterate a snapshot while dispatch or
     * removeCachedIntent changes the list.
     */
    private val cachedIntents = CopyOnWriteArrayList<Intent>()

    private fun dispatch(intent: Intent?, cache: Boolean) {
        // A null intent is ignored entirely: it is neither cached nor sent.
        intent?.let {
            if (cache) {
                cachedIntents.add(intent)
            }
            val applicationContext = ContextProvider.getApplicationContext()
            LocalBroadcastManager.getInstance(applicationContext).sendBroadcast(intent)
        }
    }

    internal fun removeCachedIntent(intent: Intent) {
        cachedIntents.remove(intent)
    }

    fun resendCachedIntents() {
        // Replays with cache false, so resent intents are not added to the list a second time.
        cachedIntents.forEach { dispatch(it, false) }
    }

    fun broadcastRegistrationSucceeded() {
        // Send registration succeeded intent to any listeners
        val intent = Intent("ACTION_REGISTRATION_SUCCEEDED")
        dispatch(intent, true)
    }

    internal fun broadcastRegistrationFailed(reasonCode: Int) {
        val intent = Intent("ACTION_REGISTRATION_FAILED")
        intent.putExtra("EXTRA_REGISTRATION_FAILURE_REASON", reasonCode)
        dispatch(intent, true)
    }

    internal fun broadcastSelectClientIdentifier(screenTitle: String, values: Array<String>) {
        val intent = Intent("ACTION_SELECT_CLIENT_IDENTIFIER")
        intent.putExtra("EXTRA_SCREEN_TITLE", screenTitle)
        intent.putExtra("EXTRA_CLIENT_IDENTIFIER_VALUES", values)
        dispatch(intent, true)
    }

    fun broadcastUpdateState() {
        val intent = Intent("ACTION_UPDATE_STATE")
        // Not cached, so replays never include state updates.
        dispatch(intent, false)
    }
    fun broadcastServerDiagnosticTestsComplete(passed: Boolean, response: String) {
        val intent = Intent("ACTION_SERVER_DIAGNOSTIC_TESTS_COMPLETE")
        intent.putExtra("EXTRA_SERVER_DIAGNOSTIC_TESTS_PASSED", passed)
        intent.putExtra("EXTRA_SERVER_DIAGNOSTIC_TESTS_RESULT_CODE", response)
        dispatch(intent, true)
    }
}
