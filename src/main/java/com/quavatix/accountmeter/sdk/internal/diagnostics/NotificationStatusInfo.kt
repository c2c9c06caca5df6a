/*
 * Every value is read live from NotificationManagerCompat on the application context, and nothing
 * is cached. Two calls can therefore differ if the user changes notification settings between
 * them.
 */
package com.quavatix.accountmeter.sdk.internal.diagnostics

import android.app.NotificationManager.IMPORTANCE_NONE
import android.os.Build
import androidx.core.app.NotificationManagerCompat
import com.quavatix.accountmeter.sdk.internal.init.ContextProvider
import org.json.JSONArray
import org.json.JSONObject

/** Builds the JSON snapshot of app-level notification status and (on API 26+) per-channel state. */
internal object NotificationStatusInfo {
    fun buildNotificationStatusJson(): JSONObject {
        val json = JSONObject()
        val notificationManager =
            NotificationManagerCompat.from(ContextProvider.applicationContext)
        val notificationsEnabled = notificationManager.areNotificationsEnabled()
        json.put("appNotificationsEnabled", notificationsEnabled)
        // Channels exist only from API 26. On older devices the notificationChannelsEnabled key is
        // left out rather than set to an empty array, and an API 26+ app with no channels gets an
        // empty array.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channelsJsonArray = JSONArray()
            for (channel in notificationManager.notificationChannels) {
                // Any importance other than IMPORTANCE_NONE counts as enabled, so IMPORTANCE_LOW
                // is reported as true.
                val channelIsEnabled = channel.importance != IMPORTANCE_NONE
                val channelJson = JSONObject()
                channelJson.put("channelId", channel.id)
                channelJson.put("enabled", channelIsEnabled)
                channelsJsonArray.put(channelJson)
            }
            json.put("notificationChannelsEnabled", channelsJsonArray)
        }
        return json
    }
}
