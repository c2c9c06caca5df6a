package com.quavatix.supportlib

import com.android.installreferrer.api.InstallReferrerClient
import com.android.installreferrer.api.InstallReferrerStateListener
import com.quavatix.usagemonitor.android.init.ContextProvider
import com.quavatix.usagemonitor.android.settings.PassiveSettings

/** Reads the install referrer from the Play Store into the settings, where zero-config registration finds it. */
object InstallReferrer {
    fun requestInstallReferrerFromPlayStoreAsync() {
        val client = InstallReferrerClient.newBuilder(ContextProvider.getApplicationContext()).build()
        client.startConnection(object : InstallReferrerStateListener {
            override fun onInstallReferrerSetupFinished(responseCode: Int) {
                if (responseCode == InstallReferrerClient.InstallReferrerResponse.OK) {
                    val referrer = client.installReferrer.installReferrer
                    PassiveSettings.editor.apply { set(PassiveSettings.PassiveKeys.STR_INSTALL_REFERRER, referrer ?: "") }.commit()
                }
                client.endConnection()
            }

            override fun onInstallReferrerServiceDisconnected() {}
        })
    }
}
