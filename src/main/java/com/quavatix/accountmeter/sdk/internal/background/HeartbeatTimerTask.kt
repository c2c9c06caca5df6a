package com.quavatix.accountmeter.sdk.internal.background

import android.os.SystemClock
import com.quavatix.accountmeter.sdk.internal.core.MonitorManager
import com.quavatix.accountmeter.sdk.internal.core.PostSyncTasks
import com.quavatix.accountmeter.sdk.internal.data.AccountMeterDatabase
import com.quavatix.accountmeter.sdk.internal.settings.AccountMeterSettings
import com.quavatix.accountmeter.sdk.internal.settings.InternalSettings
import com.quavatix.accountmeter.sdk.internal.settings.TimeCorrectionSettings
import com.quavatix.accountmeter.sdk.internal.utils.Housekeeper
import java.util.Calendar
import java.util.Date

internal suspend fun heartbeatTimerTask(database: AccountMeterDatabase) {
    val cal = Calendar.getInstance()
    cal.time = Date()
    cal.add(Calendar.DAY_OF_YEAR, -14)
    database.deleteOldData(cal.time)
    MonitorManager.checkThread("MonitorManager.onHeartbeatTimerTask")
    val bootDate = TimeCorrectionSettings.store.getLong("bootDateTime")
    val t = SystemClock.elapsedRealtime() + bootDate
    val lastDgpTime = MonitorManager.lastDgpTime?.virtualTime?.time ?: 0L
    val (lastDgpUploadTime, lastSettingsDownloadTime) = InternalSettings.store.run {
        getLong("lastDgpUploadVirtualTime") to getLong("lastSettingsDownloadVirtualTime")
    }

    val (dgpPeriod, dgpUploadPeriod, settingsPeriod) = AccountMeterSettings.store.run {
        Triple(
            getInteger("dgpInterval") * 1000L,
            getInteger("dgpUploadIntervalNonroaming") * 1000L,
            getInteger("settingsInterval")
        )
    }

    // A time earlier than the last recorded one means the clock moved back, so the task runs anyway
    val needDgpUpload = t > lastDgpUploadTime + dgpUploadPeriod || t < lastDgpUploadTime

    val needsSettingsFetch = t > settingsPeriod * 1000L + lastSettingsDownloadTime
            || t < lastSettingsDownloadTime
    val needsDgpSave = t > lastDgpTime + dgpPeriod || t < lastDgpTime
    if (needsDgpSave) {
        MonitorManager.saveDgpAndResetBlocking("dgpTimer")
    }
    if (needDgpUpload) {
        MonitorManager.uploadDgpFilesBlocking()
    }
    if (needsSettingsFetch) {
        MonitorManager.fetchSettingsBlocking()
        PostSyncTasks.runPostSyncTasks()
        if (MonitorManager.uploadPending) {
            MonitorManager.uploadDgpFilesBlocking()
        }
    }
    Housekeeper.run()
}
