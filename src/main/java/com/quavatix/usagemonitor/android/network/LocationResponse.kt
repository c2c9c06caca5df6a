package com.quavatix.usagemonitor.android.network

import com.quavatix.usagemonitor.android.utils.RMLog
import org.json.JSONException

/**
 * LocationResponse - representation of the location response from the server.
 * Parses the response at object creation time, and returns the parse results in the accessor properties.
 *
 * @property serverTimeUtc current time UTC as seen by the data server (in msec). Set to "-1" if no location
 *           response was returned, or if the response contained errors.
 * @property success whether the request was successful (HTTP response OK, and possessed a non-default
 *           serverTimeUtc).
 */
class LocationResponse(genericResponse: HttpResponse) {

    /**
     * -1 means no server time was parsed. success depends on this default staying unless
     * ServerTimeUtc is read.
     */
    var serverTimeUtc = -1L
        private set
    var asn: String? = null
        private set
    var preferredLocale: String? = null
        private set
    var countryId: String? = null
        private set
    var countryName: String? = null
        private set
    var regionId: String? = null
        private set
    var regionName: String? = null
        private set
    var cityName: String? = null
        private set
    var ipV4Address : String? = null
        private set
    var ipV6Address : String? = null
        private set

    /**
     * This block must stay above the success declaration. Initializers and init blocks run in
     * declaration order, so moving it below would compute success from the -1 default.
     */
    init {
        parseFields(genericResponse)
    }

    val success = genericResponse.isSuccessful && serverTimeUtc != -1L

    private fun parseFields(response: HttpResponse) {
        if (response.isSuccessful) {
            try {
                val responseObj = response.parseJson()
                if (responseObj != null) {
                    // ServerTimeUtc is in seconds and may be fractional, e.g. 1.5 becomes 1500 ms.
                    // It is set first, so a JSONException further down still leaves success true,
                    // with the remaining fields null.
                    serverTimeUtc = (responseObj.getDouble("ServerTimeUtc") * 1000).toLong()
                    if (responseObj.has("location")) {
                        val locationObj = responseObj.getJSONObject("location")
                        // optString gives "" for a missing key, so once the enclosing object
                        // exists these fields are empty rather than null.
                        asn             = locationObj.optString("asn")
                        if (locationObj.has("locale")) {
                            val localeObj = locationObj.getJSONObject("locale")
                            preferredLocale = localeObj.optString("preferred")
                        }
                        if (locationObj.has("country")) {
                            val countryObj = locationObj.getJSONObject("country")
                            countryId = countryObj.optString("id")
                            countryName = countryObj.optString("name")
                        }
                        if (locationObj.has("region")) {
                            val regionObj = locationObj.getJSONObject("region")
                            regionId = regionObj.optString("id")
                            regionName = regionObj.optString("name")
                        }
                        if (locationObj.has("city")) {
                            val cityObj = locationObj.getJSONObject("city")
                            cityName = cityObj.optString("name")
                        }
                    }
                    // These are read from the top level, not from "location", and become "" when
                    // absent.
                    ipV4Address = responseObj.optString("ipV4Address")
                    ipV6Address = responseObj.optString("ipV6Address")
                }
            } catch (e: JSONException) {
                RMLog.logE("Error parsing Config API JSON ${e.message}")
            }
        }
    }
}
