/*
 * Performs a GET carrying the OS name, package name and locale as query parameters, and returns
 * the raw HttpResponse.
 */
package com.quavatix.usagemonitor.android.network

import com.quavatix.usagemonitor.android.core.DeviceEnvironment
import java.util.Locale

class SystemInfoGetRequest(baseUrl: String) : AbstractGetRequest(baseUrl, createParams()) {
    override fun parseResponse(genericResponse: HttpResponse): HttpResponse {
        return genericResponse
    }

    companion object {
        private fun buildParams(): MutableMap<String, String?> {
            val params: MutableMap<String, String?> = HashMap()
            params["os"] = DeviceEnvironment.osName
            params["clientBrand"] = DeviceEnvironment.packageName

            // Joins language and country with a hyphen: "en" and "US" give "en-US", and an empty
            // country gives "en-".
            var locale = Locale.getDefault().country
            locale = "${Locale.getDefault().language}-$locale"
            params["clientLocale"] = locale

            return params
        }

        fun createParams(): MutableMap<String, String?> {
            return buildParams()
        }
    }
}
