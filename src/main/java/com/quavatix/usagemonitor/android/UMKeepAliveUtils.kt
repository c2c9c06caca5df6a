package com.quavatix.usagemonitor.android

import android.app.Activity
import android.app.ActivityManager
import android.content.Context
import com.quavatix.usagemonitor.android.utils.KeepAliveUtils

/** What the app needs to keep monitoring alive: device settings screens, auto-start, battery, recents. */
object UMKeepAliveUtils {
    var swipeAwayWarningActivityName: String? = null
        private set

    fun setSwipeAwayWarningActivityName(name: String) {
        swipeAwayWarningActivityName = name
    }

    fun excludeActivityFromRecents(activity: Activity) {
        val am = activity.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager? ?: return
        am.appTasks.firstOrNull { it.taskInfo.taskId == activity.taskId }?.setExcludeFromRecents(true)
    }

    fun showBatteryOptimisationSettings(activity: Activity) = KeepAliveUtils.showBatteryOptimisationSettings(activity)

    fun showDeviceSettings(activity: Activity) = KeepAliveUtils.showDeviceSettings(activity)

    fun showAppDetailsSettings(activity: Activity) = KeepAliveUtils.showAppDetailsSettings(activity)

    fun showAutoStartSettings(activity: Activity, activities: ArrayList<UMAutoStartActivityDetails>, fallbackToDeviceSettings: Boolean) =
            KeepAliveUtils.showEnableAutoStartSettings(activity, activities, fallbackToDeviceSettings)

    @get:JvmName("defaultAutoStartActivityDetailsValue")
    val defaultAutoStartActivityDetails: ArrayList<UMAutoStartActivityDetails>
        get() = KeepAliveUtils.getAutoStartActivityDetails()

    fun getDefaultAutoStartActivityDetails(): ArrayList<UMAutoStartActivityDetails> = defaultAutoStartActivityDetails
}
