package com.quavatix.usagemonitor.android.monitors.ipLocationInfo

import com.quavatix.usagemonitor.android.monitors.BaseMonitor
import com.quavatix.usagemonitor.android.network.LocationResponse
import com.quavatix.usagemonitor.android.utils.DateFormatter
import com.quavatix.usagemonitor.android.utils.RMLog
import com.quavatix.usagemonitor.android.utils.VirtualClock
import com.quavatix.usagemonitor.android.utils.VirtualDate
import java.util.Date
import org.json.JSONException
import org.json.JSONObject

/**
 * The [IpLocationInfoMonitor] class contains information about the IP based location of the user.
 */
internal class IpLocationInfoMonitor : BaseMonitor() {
  override val id = "ipLocationInfo"

  /**
   * Builds the JSON data of this monitor for the given data period.
   */
  override fun onGetDgpData(
    dgpStartDate: VirtualDate,
    dgpEndDate: VirtualDate,
    fieldEncryptionKey: ByteArray
  ): JSONObject {
    // With no responses at all, an empty object is returned.
    val result = JSONObject()
    try {
      val ipv4ConfigResponse = VirtualClock.getLastIpv4ConfigResponse()
      val ipv6ConfigResponse = VirtualClock.getLastIpv6ConfigResponse()

      // Location fields come from the IPv4 response when there is one, otherwise from the IPv6
      // response.
      val response: LocationResponse? = ipv4ConfigResponse ?: ipv6ConfigResponse

      if (response != null) {
        // serverTimeUtc is taken as milliseconds since the epoch.
        result.put("time", DateFormatter.format(Date(response.serverTimeUtc)))
        result.put("asn", response.asn)
        result.put("locale", response.preferredLocale)
        result.put("countryId", response.countryId)
        result.put("countryName", response.countryName)
        result.put("regionId", response.regionId)
        result.put("regionName", response.regionName)
        result.put("city", response.cityName)
      }
      // Each address is read from its own response, so ipv6Address can appear even when the
      // location came from IPv4. A null address leaves its key out.
      result.put("ipv4Address", ipv4ConfigResponse?.ipV4Address)
      result.put("ipv6Address", ipv6ConfigResponse?.ipV6Address)
    } catch (e: JSONException) {
      RMLog.logE(e.toString())
    }
    return result
  }

  /**
   * Resets the collected data of this [BaseMonitor].
   */
  override fun onReset(dgpEndDate: VirtualDate) {
  }

  /**
   * Called upon registration to start the [BaseMonitor].
   */
  override fun onStart(dgpStartDate: VirtualDate) {
  }

  /**
   * Called upon de-registration to stop the [BaseMonitor].
   */
  override fun onStop() {
  }
}
