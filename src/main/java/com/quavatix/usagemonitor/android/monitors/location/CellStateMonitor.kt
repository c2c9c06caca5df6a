package com.quavatix.usagemonitor.android.monitors.location

import android.Manifest
import android.content.Context
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import com.quavatix.usagemonitor.android.init.ContextProvider
import com.quavatix.usagemonitor.android.monitors.BaseMonitor
import com.quavatix.usagemonitor.android.settings.PassiveSettings
import com.quavatix.usagemonitor.android.utils.ErrorLogger
import com.quavatix.usagemonitor.android.utils.PermissionUtils
import com.quavatix.usagemonitor.android.utils.VirtualClock
import com.quavatix.usagemonitor.android.utils.VirtualDate
import org.json.JSONArray
import org.json.JSONObject

/**
 * Records the device's location from the network provider, at most every "locationPollInterval" seconds, when the
 * app holds a location permission.
 */
class CellStateMonitor : BaseMonitor() {
    override val id = "location"
    private var locations = JSONArray()
    private val listener = LocationListenerAdapter(this)

    companion object {
        private const val EVENT_LOCATION = 60

        @JvmStatic
        fun handleLocation(owner: CellStateMonitor, location: Location) = owner.onLocation(location)
    }

    @Synchronized
    private fun onLocation(location: Location) {
        val json = JSONObject()
        VirtualClock.createRealtimeTimestamp(EVENT_LOCATION).appendToJson(json, "time")
        json.put("latitude", location.latitude)
        json.put("longitude", location.longitude)
        json.put("accuracy", location.accuracy.toDouble())
        json.put("provider", location.provider)
        locations.put(json)
    }

    @Synchronized
    override fun onGetDgpData(dgpStartDate: VirtualDate, dgpEndDate: VirtualDate, fieldEncryptionKey: ByteArray): JSONObject {
        return JSONObject().put("locations", locations)
    }

    @Synchronized
    override fun onReset(dgpEndDate: VirtualDate) {
        locations = JSONArray()
    }

    @Synchronized
    override fun onStart(dgpStartDate: VirtualDate) {
        locations = JSONArray()
        val context = ContextProvider.applicationContext
        if (!PermissionUtils.hasPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) &&
                !PermissionUtils.hasPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)) {
            return
        }
        val manager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager? ?: return
        try {
            val interval = PassiveSettings.getInteger(PassiveSettings.PassiveKeys.INT_LOCATION_POLL_INTERVAL) * 1000L
            manager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, interval, 0f, listener, Looper.getMainLooper())
        } catch (e: Exception) {
            ErrorLogger.reportError("CellStateMonitor could not request location updates", e)
        }
    }

    @Synchronized
    override fun onStop() {
        val manager = ContextProvider.applicationContext.getSystemService(Context.LOCATION_SERVICE) as LocationManager?
        manager?.removeUpdates(listener)
    }
}
