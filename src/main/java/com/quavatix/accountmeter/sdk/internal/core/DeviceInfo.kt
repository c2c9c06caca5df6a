/*
 * Reads device and app identity values from Android's PackageManager, Build constants,
 * Settings.Secure and TelephonyManager, all through ContextProvider.applicationContext.
 * getDeviceId prefers ANDROID_ID and falls back to a random GUID saved in AccountMeterSettings, so
 * the value stays the same across calls. dgpStore is built when the object first initialises, so
 * ContextProvider.applicationContext must be ready before any member of DeviceInfo is first used.
 */
package com.quavatix.accountmeter.sdk.internal.core

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.provider.Settings
import android.telephony.TelephonyManager
import com.quavatix.accountmeter.sdk.internal.dgp.DgpFileStore
import com.quavatix.accountmeter.sdk.internal.init.ContextProvider
import com.quavatix.accountmeter.sdk.internal.settings.AccountMeterSettings
import com.quavatix.accountmeter.sdk.internal.utils.ErrorLog
import java.util.UUID

internal object DeviceInfo {
    fun getAppVersion(): String {
        return try {
            val ctx = ContextProvider.applicationContext
            // A null versionName and a missing package both give "unknown"; other exceptions are
            // not caught here.
            ctx.packageManager.getPackageInfo(ctx.packageName, 0).versionName ?: "unknown"
        } catch (e: PackageManager.NameNotFoundException) {
            "unknown"
        }
    }

    fun getDisplayBuild(): String {
        return Build.DISPLAY
    }

    /**
     * Returns the Android Device ID (ANDROID_ID), or a stored GUID if it is unavailable.
     */
    fun getDeviceId(): String {
        // Starts empty so that a failed or null lookup falls through to the GUID branch below.
        var androidId = ""
        try {
            androidId = Settings.Secure.getString(
                ContextProvider.applicationContext.contentResolver,
                Settings.Secure.ANDROID_ID
            ) ?: ""
        } catch (e: Exception) {
            ErrorLog.recordError("Exception in Environment.getDeviceId()", e)
        }

        // The cleaned value is used only for the check: "*0*0" or "" cleans to empty and counts as
        // unavailable, while "00a0" cleans to "a" and is returned unchanged.
        val cleaned = androidId.replace("*", "").replace("0", "")
        if (cleaned.isEmpty()) {
            var guid = AccountMeterSettings.getString("deviceIdGuid") ?: ""
            if (guid.isEmpty()) {
                // This gives a 32-character hex string, and it is saved under deviceIdGuid so
                // every later call returns the same value.
                guid = UUID.randomUUID().toString().replace("-", "")
                AccountMeterSettings.edit().also { it.putString("deviceIdGuid", guid) }.apply()
            }
            return guid
        }
        return androidId
    }

    fun getManufacturer(): String {
        return Build.MANUFACTURER
    }

    fun getModel(): String {
        return Build.MODEL
    }

    /** Shared file store instance for all DGP read/write operations. */
    val dgpStore: DgpFileStore = DgpFileStore(ContextProvider.applicationContext.getDir("rushsdk_dgps", 0))

    fun getOsVersion(): String {
        return Build.VERSION.RELEASE
    }

    fun getPackageName(): String {
        return ContextProvider.applicationContext.packageName
    }

    fun isRoaming(): Boolean {
        return try {
            val tm = ContextProvider.applicationContext.getSystemService(Context.TELEPHONY_SERVICE)
                    as TelephonyManager
            // Any failure, including a failed cast when the service is missing, is logged and
            // reported as not roaming.
            tm.isNetworkRoaming
        } catch (e: Exception) {
            ErrorLog.recordError("Exception in Environment.isRoaming()", e)
            false
        }
    }
}
