package com.quavatix.accountmeter.sdk.internal.network

import com.quavatix.accountmeter.sdk.internal.core.DeviceInfo
import java.util.Locale

/** The query parameters of the SDK's GET requests: platform, app and locale. */
object DefaultQueryParams {
    fun defaultParams(): Map<String, String> {
        val locale = Locale.getDefault()
        // Built on each call, so a change of default locale shows in the next request. Example:
        // "en-GB"; a locale without a country gives "en-".
        return mapOf("os" to "Android", "clientBrand" to DeviceInfo.getPackageName(),
                "clientLocale" to "${locale.language}-${locale.country}")
    }
}
