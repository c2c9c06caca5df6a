package com.quavatix.accountmeter.sdk.internal.core

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.provider.Settings
import android.telephony.TelephonyManager
import com.quavatix.accountmeter.sdk.internal.dgp.DgpFileStore
import com.quavatix.accountmeter.sdk.internal.init.AppContext
import com.quavatix.accountmeter.sdk.internal.settings.AccountMeterSettings
import com.quavatix.accountmeter.sdk.internal.utils.ErrorLog
import java.util.UUID

internal object DeviceInfo {
    fun getAppVersion(): String {
        return try {
            val ctx = AppContext.context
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
        var androidId = ""
        try {
            androidId = Settings.Secure.getString(
                AppContext.context.contentResolver,
                Settings.Secure.ANDROID_ID
            ) ?: ""
        } catch (e: Exception) {
            ErrorLog.getInstance().recordError("Exception in Environment.getDeviceId()", e)
        }

        val cleaned = androidId.replace("*", "").replace("0", "")
        if (cleaned.isEmpty()) {
            val settings = AccountMeterSettings.getInstance()
            var guid = settings.getString("deviceIdGuid") ?: ""
            if (guid.isEmpty()) {
                guid = UUID.randomUUID().toString().replace("-", "")
                settings.setString("deviceIdGuid", guid)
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
    val dgpStore: DgpFileStore = DgpFileStore(AppContext.context.getDir("rushsdk_dgps", 0))

    fun getOsVersion(): String {
        return Build.VERSION.RELEASE
    }

    fun getPackageName2(): String {
        return AppContext.context.packageName
    }

    fun isRoaming(): Boolean {
        return try {
            val tm = AppContext.context.getSystemService(Context.TELEPHONY_SERVICE)
                    as TelephonyManager
            tm.isNetworkRoaming
        } catch (e: Exception) {
            ErrorLog.getInstance().recordError("Exception in Environment.isRoaming()", e)
            false
        }
    }
}
