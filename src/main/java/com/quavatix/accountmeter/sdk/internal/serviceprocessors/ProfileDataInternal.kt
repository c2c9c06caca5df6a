/*
 * Immutable value holding a profile's name, id and internalId.
 */
package com.quavatix.accountmeter.sdk.internal.serviceprocessors

data class ProfileDataInternal(val name: String, val id: String, val internalId: String)
