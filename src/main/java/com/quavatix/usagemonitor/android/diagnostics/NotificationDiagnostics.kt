package com.quavatix.usagemonitor.android.diagnostics

import android.app.NotificationManager
import android.os.Build
import androidx.core.app.NotificationManagerCompat
import com.quavatix.usagemonitor.android.init.ContextProvider
import org.json.JSONArray
import org.json.JSONObject

/** Whether the user lets the app's notifications show, in all and per channel, for the DGP. */
object NotificationDiagnostics {
    fun buildNotificationStatusJson(): JSONObject {
        val json = JSONObject()
        val notificationManager = NotificationManagerCompat.from(ContextProvider.applicationContext)
        json.put("appNotificationsEnabled", notificationManager.areNotificationsEnabled())
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channels = JSONArray()
            for (channel in notificationManager.notificationChannels) {
                val channelJson = JSONObject()
                channelJson.put("channelId", channel.id)
                channelJson.put("enabled", channel.importance != NotificationManager.IMPORTANCE_NONE)
                channels.put(channelJson)
            }
            json.put("notificationChannelsEnabled", channels)
        }
        return json
    }
}
