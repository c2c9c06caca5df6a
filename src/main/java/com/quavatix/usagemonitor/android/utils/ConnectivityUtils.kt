/*
 * Reports whether the device has a connected active network, reading the active network info from
 * ConnectivityManager and returning false when the service or that info is missing.
 */
package com.quavatix.usagemonitor.android.utils

import android.content.Context
import android.net.ConnectivityManager

internal object ConnectivityUtils {
    fun isNetworkConnected(context: Context): Boolean {
        var networkConnected = false
        val connectivityService = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?

        if (connectivityService != null) {
            val activeNetwork = connectivityService.activeNetworkInfo
            networkConnected = activeNetwork != null && activeNetwork.isConnected
        }
        return networkConnected
    }
}
