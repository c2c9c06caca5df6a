package com.quavatix.accountmeter.sdk.internal.serviceprocessors

import com.quavatix.accountmeter.sdk.external.ProfileData

/** What the connect screen shows of a service processor's progress. */
interface ServiceCallback {
    fun onDisconnect()
    fun onConnect(profileName: String)
    fun setStatusMessage(message: String)
    fun showBanner(message: String)
    fun hideBanner()
    fun setProfileList(profiles: MutableList<ProfileData>)
    /**
     * Clears the profile shown; the counterpart of setProfileList.
     */
    fun clearProfile()
}
