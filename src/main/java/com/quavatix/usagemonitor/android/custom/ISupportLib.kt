package com.quavatix.usagemonitor.android.custom

import android.app.Activity

/** Play Store, install referrer, advertising id and push token services that the host app hands in. */
interface ISupportLib {
    fun checkForAppUpdate()
    fun handleAppUpdateOnResume(activity: Activity, requestCode: Int)
    fun requestInstallReferrerFromPlayStoreAsync()
    fun startAppUpdate(activity: Activity, requestCode: Int)
    fun updateAdvertiserIdAsync()
    fun updateFirebaseTokenAsync()
}
