package com.quavatix.usagemonitor.android.core

import android.content.Context
import android.os.Build
import android.provider.Settings
import android.telephony.TelephonyManager
import com.quavatix.usagemonitor.android.init.ContextProvider
import com.quavatix.usagemonitor.android.settings.PassiveSettings
import com.quavatix.usagemonitor.android.utils.ErrorLogger
import java.util.UUID

/** What the SDK tells the server about the device and the app. */
object DeviceEnvironment {
    val manufacturer: String? get() = Build.MANUFACTURER
    val model: String? get() = Build.MODEL
    val osName: String? get() = "Android"
    val osVersion: String? get() = Build.VERSION.RELEASE

    /** The version of the device id scheme: ANDROID_ID, or a stored GUID where that is missing. */
    const val platformCode: Int = 2

    val packageName: String? get() = ContextProvider.applicationContext.packageName

    val appVersionName: String?
        get() = try {
            val context = ContextProvider.applicationContext
            context.packageManager.getPackageInfo(context.packageName, 0).versionName
        } catch (e: Exception) {
            null
        }

    val isRoaming: Boolean
        get() = try {
            val tm = ContextProvider.applicationContext.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager?
            tm?.isNetworkRoaming ?: false
        } catch (e: Exception) {
            ErrorLogger.reportError("Exception in DeviceEnvironment.isRoaming", e)
            false
        }

    val deviceId: String?
        get() {
            var androidId: String? = null
            try {
                androidId = Settings.Secure.getString(ContextProvider.applicationContext.contentResolver, Settings.Secure.ANDROID_ID)
            } catch (e: Exception) {
                ErrorLogger.reportError("Exception in DeviceEnvironment.getDeviceId", e)
            }
            if (androidId.isNullOrEmpty() || androidId.replace("0", "").isEmpty()) {
                var guid = PassiveSettings.getString(PassiveSettings.PassiveKeys.STR_DEVICE_ID_GUID)
                if (guid.isNullOrEmpty()) {
                    guid = UUID.randomUUID().toString().replace("-", "")
                    PassiveSettings.editor.apply { set(PassiveSettings.PassiveKeys.STR_DEVICE_ID_GUID, guid) }.commit()
                }
                return guid
            }
            return androidId
        }
}
