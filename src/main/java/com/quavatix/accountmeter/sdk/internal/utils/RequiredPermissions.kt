package com.quavatix.accountmeter.sdk.internal.utils

import android.Manifest

/** The permissions the account meter needs: the network, for its syncs and uploads. */
object RequiredPermissions {
    /**
     * Both are normal permissions, granted at install.
     */
    val permissions: Array<String> = arrayOf(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE)
}
