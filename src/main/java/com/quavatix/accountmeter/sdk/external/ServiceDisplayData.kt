/*
 * Holds a service's manifest display values; a missing manifest item gives empty strings, 0 and
 * "#000000".
 */
package com.quavatix.accountmeter.sdk.external

data class ServiceDisplayData(
    val displayName: String,
    val displayIndex: Int,
    val iconPath: String,
    val color: String
)
