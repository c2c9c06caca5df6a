/*
 * Implements ISupportLib by forwarding each of its six calls unchanged to a static entry point on
 * the support library's PlayStoreUpdates, InstallReferrer, Advertising or Firebase object.
 * Activity-bound calls pass the caller's Activity and request code straight through. The rest use
 * either the Application held since construction or no argument at all.
 */
package com.quavatix.usagemonitorlib.android.ui.application

import android.app.Activity
import android.app.Application
import com.quavatix.supportlib.Advertising
import com.quavatix.supportlib.Firebase
import com.quavatix.supportlib.InstallReferrer
import com.quavatix.supportlib.PlayStoreUpdates
import com.quavatix.usagemonitor.android.custom.ISupportLib

/**
 *  Adapter class that passes on requests to the support lib.
 */
class SupportLibAdapter(private val application: Application) : ISupportLib {
    override fun checkForAppUpdate() {
        // Only this call and updateAdvertiserIdAsync use the stored Application.
        PlayStoreUpdates.checkForAppUpdate(application)
    }

    override fun handleAppUpdateOnResume(activity: Activity, requestCode: Int) {
        PlayStoreUpdates.handleAppUpdateOnResume(activity, requestCode)
    }

    override fun requestInstallReferrerFromPlayStoreAsync() {
        InstallReferrer.requestInstallReferrerFromPlayStoreAsync()
    }

    override fun startAppUpdate(activity: Activity, requestCode: Int) {
        PlayStoreUpdates.startAppUpdate(activity, requestCode)
    }

    override fun updateAdvertiserIdAsync() {
        Advertising.updateAdvertiserIdAsync(application)
    }

    override fun updateFirebaseTokenAsync() {
        Firebase.updateFirebaseTokenAsync()
    }
}
