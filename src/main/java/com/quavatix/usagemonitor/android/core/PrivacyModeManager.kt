package com.quavatix.usagemonitor.android.core

import android.content.Context
import com.quavatix.usagemonitor.android.localservice.LocalServiceLauncher
import com.quavatix.usagemonitor.android.scheduler.TaskScheduler
import com.quavatix.usagemonitor.android.settings.InternalSettings
import com.quavatix.usagemonitor.android.settings.InternalSettings.InternalKeys
import com.quavatix.usagemonitor.android.utils.SdkBroadcaster
import com.quavatix.usagemonitor.android.utils.VirtualClock

/** Privacy mode: monitoring pauses for a time the panelist chooses, in virtual time, and resumes when it ends (scheduled task 2). */
object PrivacyModeManager {
    const val TASK_END_PRIVACY_MODE = 2

    fun getRemainingDuration(): Long {
        val endTime = InternalSettings.getLong(InternalKeys.INTERNAL_LONG_PRIVACY_MODE_END_TIME)
        return if (endTime > 0) maxOf(0L, endTime - VirtualClock.getCurrentVirtualTime()) else 0L
    }

    fun startPrivacyMode(durationMs: Long) {
        InternalSettings.editor.apply {
            set(InternalKeys.INTERNAL_LONG_PRIVACY_MODE_END_TIME, VirtualClock.getCurrentVirtualTime() + durationMs)
            set(InternalKeys.INTERNAL_LONG_LAST_SET_PRIVACY_MODE_DURATION, durationMs)
        }.commit()
        TaskScheduler.instance.scheduleTask(TASK_END_PRIVACY_MODE, durationMs, false)
        MonitorManager.stopMonitoring("privacyModeStarted")
        SdkBroadcaster.broadcastUpdateState()
    }

    fun stopPrivacyMode(context: Context) {
        InternalSettings.editor.apply { set(InternalKeys.INTERNAL_LONG_PRIVACY_MODE_END_TIME, 0L) }.commit()
        TaskScheduler.instance.cancelTask(TASK_END_PRIVACY_MODE)
        LocalServiceLauncher.startMonitoringIfAllowed(context, "privacyModeEnded")
        SdkBroadcaster.broadcastUpdateState()
    }
}
