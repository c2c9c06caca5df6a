package com.quavatix.supportlib

import android.app.Application
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.quavatix.usagemonitor.android.settings.InternalSettings

/** Keeps the device's advertising id in the settings, or none when the user has limited ad tracking. */
object Advertising {
    fun updateAdvertiserIdAsync(application: Application) {
        // On its own thread, because the advertising id lookup blocks and must not run on the main
        // thread.
        Thread {
            // Limited ad tracking or any failure stores an empty id, replacing the previous one.
            val id = try {
                AdvertisingIdClient.getAdvertisingIdInfo(application).takeUnless { it.isLimitAdTrackingEnabled }?.id
            } catch (e: Exception) {
                null
            }
            // commit writes synchronously, which is acceptable on this background thread.
            InternalSettings.editor.apply { set(InternalSettings.InternalKeys.INTERNAL_STR_ADVERTISER_ID, id ?: "") }.commit()
        }.start()
    }
}
