/*
 * Pairs a profile name with its internal id as one value.
 */
package com.quavatix.accountmeter.sdk.external

data class ProfileData(val name: String, val internalId: String)
