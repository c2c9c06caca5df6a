/*
 * Immutable settings for one service processor: script and icon files, sync timing limits, display
 * order, colour, version requirements and default user-agent device types.
 */
package com.quavatix.accountmeter.sdk.internal.serviceprocessors

data class ServiceProcessorInfo(
	val serviceName: String,
	val displayIndex: Int,
	val javaScriptFile: String,
	val iconFile: String,
	val syncIntervalMins: Int,
	val maxSyncTimeSecs: Int,
	val color: String,
	val serviceProcessorVersion: String,
	val requiredSdkVersion: String,
	val defaultLoginUserAgentType: DeviceType,
	val defaultSyncUserAgentType: DeviceType
)
