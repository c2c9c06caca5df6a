package com.quavatix.usagemonitor.android.settings

/**
 * Provides access to settings that differ for specific types of devices.
 * Each is held in the passive settings as a regular expression that is matched against a description
 * built from DeviceEnvironment. If the setting is undefined, or if the supplied pattern fails to compile,
 * the function returns false. Exceptions are reported to the ErrorLogger.
 */
public object DeviceSpecificSettings {

	/**
	 * See if there is a match to the supplied regular expression.
	 */
	private fun matchesDevicePattern(pattern: String?): Boolean {
		// An empty pattern is rejected here because an empty regex would find a match in every
		// description.
		if (pattern == null || pattern.length == 0)
			return false;
		else {
			val device = com.quavatix.usagemonitor.android.core.DeviceEnvironment
				// For example, manufacturer "M", model "X1" and osVersion "13" give "M X1 Android
				// 13".
				val deviceDescription = device.manufacturer + " " + device.model + " Android " + device.osVersion;
				try {
					// find() matches anywhere in the description, so "Android 13" also hits
					// "Android 13.1"; use ^ or $ to anchor a match to the start or end.
					return java.util.regex.Pattern.compile(pattern).matcher(deviceDescription).find();
				}
				catch (ex: Exception) {
					// The pattern is compiled on every call, so a malformed one is reported each
					// time the setting is read.
					com.quavatix.usagemonitor.android.utils.ErrorLogger.reportError("Exception matching device specific regex setting '$pattern'", ex);
					return false;
				}
		}
	}

	/**
	 * Whether the device is excluded from background power usage.
	 */
	fun excludeFromBackgroundPowerUsage(): Boolean {
		// A true test flag forces the result to true whatever the device; when false, the passive
		// pattern decides.
		return if (InternalSettings.getBoolean("testExcludeFromBackgroundPowerUsage"))
			// test override
			true
		else
			matchesDevicePattern(PassiveSettings.getString("androidExcludeFromBackgroundPowerUsagePattern"));
	}

	/**
	 * Whether the app should be excluded from the recents screen on this device.
	 */
	fun excludeFromRecentsEnabled(): Boolean {
		return if (InternalSettings.getBoolean("testExcludeFromRecents"))
			// test override
			true;
		else
			matchesDevicePattern(PassiveSettings.getString("androidExcludeFromRecentsPattern"));
	}

	/**
	 * Whether the user should be prompted to set the app to auto start on this device.
	 */
	fun promptForAutoStart(): Boolean {
		return if (InternalSettings.getBoolean("testPromptForAutoStart"))
			true
		else
			matchesDevicePattern(PassiveSettings.getString("androidPromptForAutoStartPattern"));
	}

	/**
	 * Whether the user should be prompted about background power usage on this device.
	 */
	fun promptForBackgroundPowerUsage(): Boolean {
		return if (InternalSettings.getBoolean("testBackgroundPowerUsage"))
			true
		else
			matchesDevicePattern(PassiveSettings.getString("androidPromptForBackgroundPowerUsagePattern"));
	}

	/**
	 * Whether the user should be prompted about background running on this device.
	 */
	fun promptForBackgroundRunning(): Boolean {
		// no test override
		return matchesDevicePattern(PassiveSettings.getString("androidPromptForBackgroundRunningPattern"));
	}

	/**
	 * Whether the user should be prompted to ignore battery optimisation on this device.
	 */
	fun promptToIgnoreBatteryOptimisation(): Boolean {
		return if (InternalSettings.getBoolean("testIgnoreBatteryOptimisation"))
			true;
		else
			matchesDevicePattern(PassiveSettings.getString("androidPromptToIgnoreBatteryOptimisationPattern"));
	}

	/**
	 * Whether the user should be prompted to lock the app to the recents screen on this device.
	 */
	fun promptToLockToRecentsScreen(): Boolean {
		return if (InternalSettings.getBoolean("testPromptToLockToRecentsScreen"))
			true
		else
			matchesDevicePattern(PassiveSettings.getString("androidPromptToLockToRecentsScreenPattern"));
	}

	/**
	 * Whether battery optimisation is required during onboarding on this device.
	 */
	fun requireBatteryOptimisationDuringOnboarding(): Boolean {
		// no test override
		return matchesDevicePattern(PassiveSettings.getString("androidOnboardingRequireBatteryOptimisationPattern"));
	}

	/**
	 * Whether the swipe away warning should be shown on this device.
	 */
	fun showSwipeAwayWarningEnabled(): Boolean {
		return if (InternalSettings.getBoolean("testShowSwipeAwayWarning"))
			// test override
			true;
		else
			matchesDevicePattern(PassiveSettings.getString("androidShowSwipeAwayWarningPattern"));
	}
}
