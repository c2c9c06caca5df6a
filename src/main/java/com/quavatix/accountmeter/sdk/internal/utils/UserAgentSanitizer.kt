/*
 * Makes a mobile Android user agent read like a desktop Windows one. It drops "Mobile", swaps
 * parenthesised groups containing "Android" for a Windows token, and collapses double spaces left
 * by the removal.
 */
package com.quavatix.accountmeter.sdk.internal.utils

object UserAgentSanitizer {
    fun sanitizeUserAgent(userAgent: String): String {
        return userAgent
            .replace("Mobile", "")
            .replace("\\(.*?Android.*?\\)".toRegex(), "(Windows NT 10.0; Win64; x64)")
            .replace("  ", " ")
    }
}
