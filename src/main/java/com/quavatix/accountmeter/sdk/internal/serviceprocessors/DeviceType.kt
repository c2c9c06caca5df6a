package com.quavatix.accountmeter.sdk.internal.serviceprocessors

/** The kind of browser a service's pages are loaded as. */
enum class DeviceType { Desktop, Mobile }
