package com.quavatix.accountmeter.sdk.internal.serviceprocessors

internal data class ProfileDataInternal(val name: String, val id: String, val internalId: String)
