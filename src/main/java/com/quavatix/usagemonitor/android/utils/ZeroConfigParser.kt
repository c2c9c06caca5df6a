/*
 * Extracts utm_content from an install-referrer query string, but only when utm_medium equals
 * zeroconfig. In every other case it returns null.
 */
package com.quavatix.usagemonitor.android.utils

import java.io.UnsupportedEncodingException
import java.net.URLDecoder

internal object ZeroConfigParser {
    private fun parseReferrerParams(referrer: String): Map<String, String> {
        val params = mutableMapOf<String, String>()

        try {
            val referrerParts = referrer.split("&").dropLastWhile { it.isEmpty() }

            referrerParts.forEach { param ->
                val index = param.indexOf("=")

                // A part without '=' is skipped. Splitting at the first '=' lets values contain
                // '='.
                if (index != -1) {
                    val key = param.substring(0, index)
                    val decodedKey = URLDecoder.decode(key, "UTF-8")

                    val value = param.substring(index + 1)
                    val decodedValue = URLDecoder.decode(value, "UTF-8")
                    // A later duplicate key overwrites the earlier value. URLDecoder also turns
                    // '+' into a space.
                    params[decodedKey] = decodedValue
                }
            }
        } catch (ex: UnsupportedEncodingException) {
            RMLog.logV("ZeroConfigParser failed to parse install referrer ${ex.message}")
        } catch (ex: IllegalArgumentException) {
            // A malformed percent escape stops parsing, but pairs already decoded are kept and
            // returned.
            RMLog.logV("ZeroConfigParser failed to parse install referrer ${ex.message}")
        }

        return params
    }

    fun getZeroConfigUtmContent(referrer: String): String? {
        val params = parseReferrerParams(referrer)
        // Example: 'utm_medium=zeroconfig&utm_content=abc%20x' returns 'abc x'.
        if (params["utm_medium"] == "zeroconfig") {
            return params["utm_content"]
        }
        return null
    }
}
