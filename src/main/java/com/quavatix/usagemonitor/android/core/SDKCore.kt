package com.quavatix.usagemonitor.android.core

import com.quavatix.usagemonitor.android.UMNotificationProvider
import com.quavatix.usagemonitor.android.UMNotificationProviderEx
import com.quavatix.usagemonitor.android.custom.IAccountMeterLib
import com.quavatix.usagemonitor.android.custom.ISupportLib

/** Holds what the host app hands the SDK at start. */
object SDKCore {
    var serverGroupId: String = ""
    var isBricklink: Boolean = false
    var supportLib: ISupportLib? = null
    var accountMeterLib: IAccountMeterLib? = null
    var appName: String = ""
    var appStartTime: Long = 0

    @get:JvmName("notificationProviderExValue")
    var notificationProviderEx: UMNotificationProviderEx? = null

    fun getNotificationProviderEx(): UMNotificationProviderEx? = notificationProviderEx

    fun getNotificationProvider(): UMNotificationProvider? = notificationProviderEx
}
