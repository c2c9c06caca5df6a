package com.quavatix.usagemonitor.android.localservice

import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.IBinder
import androidx.core.content.ContextCompat
import com.quavatix.usagemonitor.android.UMKeepAliveUtils
import com.quavatix.usagemonitor.android.core.MonitorManager
import com.quavatix.usagemonitor.android.core.SDKCore
import com.quavatix.usagemonitor.android.scheduler.TaskScheduler
import com.quavatix.usagemonitor.android.settings.DeviceSpecificSettings
import com.quavatix.usagemonitor.android.utils.ErrorLogger
import org.json.JSONObject

/** The foreground service in which the monitors run. */
class LocalService : Service() {
    companion object {
        const val EXTRA_START_REASON = "startReason"
        const val TASK_SET_FOREGROUND = 1
        private const val FOREGROUND_REFRESH_MS = 15 * 60 * 1000L

        @Volatile
        private var instance: LocalService? = null
        private var startTime = 0L
        private var startReason: String? = null
        private var foreground = false

        fun startService(context: Context) = startService(context, "startService")

        fun startService(context: Context, reason: String) {
            val intent = Intent(context, LocalService::class.java).putExtra(EXTRA_START_REASON, reason)
            ContextCompat.startForegroundService(context, intent)
        }

        /** Posts the service's notification again and keeps the service in the foreground. */
        fun setServiceForeground() {
            instance?.goForeground()
        }

        fun getServiceStatus(): Any {
            val json = JSONObject()
            json.put("running", instance != null)
            json.put("foreground", foreground)
            json.put("startTime", startTime)
            json.put("startReason", startReason ?: JSONObject.NULL)
            return json
        }
    }

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onCreate() {
        super.onCreate()
        instance = this
        startTime = System.currentTimeMillis()
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        goForeground()
        val reason = intent?.getStringExtra(EXTRA_START_REASON) ?: "serviceRestarted"
        startReason = reason
        if (MonitorManager.canMonitor()) {
            MonitorManager.startMonitoring(reason)
            TaskScheduler.instance.scheduleTask(TASK_SET_FOREGROUND, FOREGROUND_REFRESH_MS, true)
        } else {
            stopSelf()
        }
        return START_STICKY
    }

    private fun goForeground() {
        val provider = SDKCore.getNotificationProvider() ?: return
        val notification = provider.getServiceRunningNotification(this) ?: return
        try {
            startForeground(provider.getServiceRunningNotificationId(), notification)
            foreground = true
        } catch (e: Exception) {
            ErrorLogger.reportError("LocalService could not go into the foreground", e)
        }
    }

    override fun onTaskRemoved(rootIntent: Intent?) {
        super.onTaskRemoved(rootIntent)
        val activityName = UMKeepAliveUtils.swipeAwayWarningActivityName
        if (activityName != null && DeviceSpecificSettings.showSwipeAwayWarningEnabled()) {
            startActivity(Intent().setClassName(this, activityName).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        }
    }

    override fun onDestroy() {
        MonitorManager.stopMonitoring("serviceDestroyed")
        TaskScheduler.instance.cancelTask(TASK_SET_FOREGROUND)
        instance = null
        foreground = false
        super.onDestroy()
    }
}
