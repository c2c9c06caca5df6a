/*
 * Holds settings the SDK manages for itself: key names in InternalKeys, first-run defaults written
 * as one SettingsBatch, a helper that stores an encoded TOTP secret, and change notification to
 * observers. The init block fills in defaults on first access using put-if-absent writes, so
 * values already persisted survive. Calling createDefaults(true) instead wipes the store but
 * carries the autostart notification flag over. Other classes, such as DeviceSpecificSettings,
 * read some of these keys by their literal string values rather than through these constants.
 */
package com.quavatix.usagemonitor.android.settings

import android.util.Base64
import java.util.Date

/**
 * Contains internal settings held in the SDK and their default values, settings that are
 * not provided by the client, but that are read and written internally.
 */
internal object InternalSettings : com.quavatix.usagemonitor.android.settings.BaseSettings("InternalSettings") {

	/**
	 * Passing false only adds missing keys, so the first access to this object never overwrites
	 * stored values.
	 */
	init {
		createDefaults(false);
	}

	/**
	 * The string values, not the constant names, are the stored keys, so changing a value orphans
	 * whatever was saved under the old one.
	 */
	public object InternalKeys {

		// general settings
		public const val INTERNAL_SDK_ACTIVATED = "sdkActivated";

		public const val INTERNAL_BOOL_GUEST_MODE_ACTIVE = "guestModeActive";
		public const val INTERNAL_LONG_PRIVACY_MODE_END_TIME = "privacyModeEndTime";
		public const val INTERNAL_LONG_LAST_SET_PRIVACY_MODE_DURATION = "lastSetPrivacyModeDuration";

		public const val INTERNAL_BOOL_VPN_USER_INTERACTION_REQUIRED = "vpnUserInteractionRequired";
		public const val INTERNAL_INT_VPN_PERMISSION_REJECTED_COUNT = "vpnPermissionRejectedCount";
		public const val INTERNAL_STR_LAST_PII_ALLOW_FULL_URLS_URL_LOADED = "lastPiiAllowFullUrlsUrlLoaded";
		public const val INTERNAL_STR_LAST_KEYWORD_SEARCH_INPUT_URL_LOADED = "lastKeywordSearchInputUrlLoaded";
		public const val INTERNAL_STR_LAST_ACCESSIBILITY_RULES_URL_LOADED = "lastAccessibilityRulesUrlLoaded";
		public const val INTERNAL_STR_LAST_ALLOW_COOKIES_URL_LOADED = "lastAllowCookiesUrlLoaded";
		public const val INTERNAL_STR_LAST_APP_STRINGS_URL_LOADED = "lastAppStringsUrlLoaded";
		public const val INTERNAL_BOOL_PLAY_STORE_REVIEW_POSTED = "playStoreReviewPosted";
		public const val INTERNAL_STR_USER_SELECTED_LANGUAGE_TAG = "userSelectedLanguageTag";

		// autostart
		public const val INTERNAL_BOOL_ENABLE_AUTOSTART_NOTIFICATION = "enableAutostartNotification";

		// onboarding settings
		public const val INTERNAL_BOOL_APP_UPDATE_AVAILABLE = "appUpdateAvailable";
		/**
		 * These flags and the current phase name track onboarding progress; createDefaults seeds
		 * none of them.
		 */
		public const val INTERNAL_BOOL_ONBOARDING_PERMISSIONS_PHASE_NEEDED = "onboardingPermissionsPhaseNeeded";
		public const val INTERNAL_BOOL_ONBOARDING_DATA_COLLECTION_PHASE_NEEDED = "onboardingDataCollectionPhaseNeeded";
		public const val INTERNAL_BOOL_ONBOARDING_KEEP_RUNNING_PHASE_NEEDED = "onboardingKeepRunningPhaseNeeded";
		public const val INTERNAL_BOOL_ONBOARDING_DO_NOT_START_MONITORING_YET = "onboardingDoNotStartMonitoringYet";
		public const val INTERNAL_STR_CURRENT_ONBOARDING_PHASE = "currentOnboardingPhase";
		public const val INTERNAL_BOOL_ONBOARDING_COMPLETE = "onboardingComplete";

		public const val INTERNAL_BOOL_ONBOARDING_ATTEMPTED_LOCK_THE_APP_STEP = "onboardingAttemptedLockTheAppStep";
		public const val INTERNAL_BOOL_ONBOARDING_ATTEMPTED_AUTO_START_STEP = "onboardingAttemptedAutoStartStep";
		public const val INTERNAL_BOOL_ONBOARDING_ATTEMPTED_DISABLE_BATTERY_OPTIMISATION_STEP = "onboardingAttemptedDisableBatteryOptimisationStep";
		public const val INTERNAL_BOOL_ONBOARDING_ATTEMPTED_BACKGROUND_POWER_USAGE_STEP = "onboardingAttemptedBackgroundPowerUsageStep";
		public const val INTERNAL_BOOL_ONBOARDING_ATTEMPTED_BACKGROUND_RUNNING_STEP = "onboardingAttemptedBackgroundRunningStep";
		public const val INTERNAL_BOOL_ONBOARDING_REPORT_INSTALLED_APPS_PERMISSION_GRANTED = "onboardingReportInstalledAppsPermissionGranted";

		/**
		 * One flag per onboarding step the user turned down, kept apart from the "attempted" flags
		 * above.
		 */
		public const val INTERNAL_BOOL_ONBOARDING_USER_DECLINED_ANDROID_PERMISSIONS_STEP = "onboardingUserDeclinedAndroidPermissionsStep";
		public const val INTERNAL_BOOL_ONBOARDING_USER_DECLINED_USAGE_STATS_STEP = "onboardingUserDeclinedUsageStatsStep";
		public const val INTERNAL_BOOL_ONBOARDING_USER_DECLINED_ACCESSIBILITY_STEP = "onboardingUserDeclinedAccessibilityStep";
		public const val INTERNAL_BOOL_ONBOARDING_USER_DECLINED_REPORT_INSTALLED_APPS_STEP = "onboardingUserDeclinedReportInstalledAppsStep";
		public const val INTERNAL_BOOL_ONBOARDING_USER_DECLINED_INSTALL_VPN_STEP = "onboardingUserDeclinedInstallVpnStep";
		public const val INTERNAL_BOOL_ONBOARDING_USER_DECLINED_CERTIFICATE_STEP = "onboardingUserDeclinedCertificateStep";
		public const val INTERNAL_BOOL_ONBOARDING_USER_DECLINED_LOCK_THE_APP_STEP = "onboardingUserDeclinedLockTheAppStep";
		public const val INTERNAL_BOOL_ONBOARDING_USER_DECLINED_AUTO_START_STEP = "onboardingUserDeclinedAutoStartStep";
		public const val INTERNAL_BOOL_ONBOARDING_USER_DECLINED_BATTERY_OPTIMISATION_STEP = "onboardingUserDeclinedBatteryOptimisationStep";
		public const val INTERNAL_BOOL_ONBOARDING_USER_DECLINED_BACKGROUND_POWER_USAGE_STEP = "onboardingUserDeclinedBackgroundPowerUsageStep";
		public const val INTERNAL_BOOL_ONBOARDING_USER_DECLINED_BACKGROUND_RUNNING_STEP = "onboardingUserDeclinedBackgroundRunningStep";

		// test overrides for the device specific settings
		public const val INTERNAL_BOOL_TEST_PROMPT_FOR_AUTO_START = "testPromptForAutoStart";
		/**
		 * DeviceSpecificSettings reads these test keys as string literals, and a true value makes
		 * its check return true without matching the device pattern; the literals there must stay
		 * equal to these values.
		 */
		public const val INTERNAL_BOOL_TEST_IGNORE_BATTERY_OPTIMISATION = "testIgnoreBatteryOptimisation";
		public const val INTERNAL_BOOL_TEST_BACKGROUND_POWER_USAGE = "testBackgroundPowerUsage";
		public const val INTERNAL_BOOL_TEST_EXCLUDE_FROM_BACKGROUND_POWER_USAGE = "testExcludeFromBackgroundPowerUsage";
		public const val INTERNAL_BOOL_TEST_EXCLUDE_FROM_RECENTS = "testExcludeFromRecents";
		public const val INTERNAL_BOOL_TEST_PROMPT_TO_LOCK_TO_RECENTS_SCREEN = "testPromptToLockToRecentsScreen";
		public const val INTERNAL_BOOL_TEST_SHOW_SWIPE_AWAY_WARNING = "testShowSwipeAwayWarning";

		public const val INTERNAL_LONG_LAST_SETTINGS_DOWNLOAD_VIRTUAL_TIME = "lastSettingsDownloadVirtualTime";

		public const val INTERNAL_LONG_LAST_DGP_CREATED_VIRTUAL_TIME = "lastDgpCreatedVirtualTime";

		public const val INTERNAL_LONG_LAST_DGP_UPLOAD_VIRTUAL_TIME = "lastDgpUploadVirtualTime";

		// time the Play Store review notification was sent
		public const val INTERNAL_LONG_LAST_PLAY_STORE_REVIEW_NOTIFICATION_TIME = "lastPlayStoreReviewNotificationTime";

		public const val INTERNAL_STR_ADVERTISER_ID = "advertiserId";

		public const val INTERNAL_STR_FIREBASE_TOKEN = "firebaseToken";

		/**
		 * Holds the Base64 text written by encodeAndSaveTotpSecret.
		 */
		public const val INTERNAL_STR_BASE_64_ENCODED_TOTP_SECRET_KEY = "totpSec";
	}

	internal override fun createDefaults(clearFirst: Boolean) {

		// All default writes are gathered in one batch and applied together by the commit at the
		// end.
		var updater = SettingsBatch(persistentStore);
		// Read before any clearing, so the flag's value survives a clearAll on the same batch.
		val keepRunningEnabled = getBoolean(InternalKeys.INTERNAL_BOOL_ENABLE_AUTOSTART_NOTIFICATION);

		// With clearFirst true every stored setting is dropped, and only the defaults below and
		// the carried-over autostart flag remain.
		if (clearFirst)
			updater.clearAll();

		// the autostart notification flag keeps its current value
		updater.putBooleanIfAbsent(InternalKeys.INTERNAL_BOOL_ENABLE_AUTOSTART_NOTIFICATION, keepRunningEnabled);

		// Activation defaults to true, so a fresh store reports the SDK as activated.
		updater.putBooleanIfAbsent(InternalKeys.INTERNAL_SDK_ACTIVATED, true);

		// Each of these counters and times starts at 0 only when it has no stored value yet.
		updater.putIntIfAbsent(InternalKeys.INTERNAL_LONG_PRIVACY_MODE_END_TIME, 0);
		updater.putIntIfAbsent(InternalKeys.INTERNAL_LONG_LAST_SET_PRIVACY_MODE_DURATION, 0);
		updater.putIntIfAbsent(InternalKeys.INTERNAL_INT_VPN_PERMISSION_REJECTED_COUNT, 0);
		updater.putIntIfAbsent(InternalKeys.INTERNAL_LONG_LAST_DGP_CREATED_VIRTUAL_TIME, 0);
		updater.putIntIfAbsent(InternalKeys.INTERNAL_LONG_LAST_DGP_UPLOAD_VIRTUAL_TIME, 0);
		// The wall-clock time in milliseconds when the default is first written; later runs keep
		// that first value because existing keys are skipped.
		updater.putLongIfAbsent(InternalKeys.INTERNAL_LONG_LAST_PLAY_STORE_REVIEW_NOTIFICATION_TIME, Date().getTime());
		updater.putIntIfAbsent(InternalKeys.INTERNAL_LONG_LAST_SETTINGS_DOWNLOAD_VIRTUAL_TIME, 0);

		// Nothing written through the batch is saved until this commit.
		updater.commit();
	}

	/**
	 * Encodes the TOTP secret as Base64, saves it and returns the encoded string,
	 * or null if no secret was given.
	 */
	public fun encodeAndSaveTotpSecret(totpSecret: ByteArray?): String? {

		// Stays null when no secret is given, so nothing is stored and any earlier secret is left
		// in place.
		var encodedTotpSecret: String? = null;

		if (totpSecret != null)
			// NO_WRAP keeps the encoded text on one line with no line breaks.
			encodedTotpSecret = Base64.encodeToString(totpSecret, Base64.NO_WRAP);

		if (encodedTotpSecret != null) {
			// One reference is taken so the set and the commit act on the same editor object.
			val editor = editor;

			editor.set(InternalKeys.INTERNAL_STR_BASE_64_ENCODED_TOTP_SECRET_KEY, encodedTotpSecret);
			editor.commit();
		}

		return encodedTotpSecret;
	}

	/**
	 * Each observer receives the same set of changed keys; an observer that is not a SetConsumer
	 * makes the cast throw, which stops delivery to the observers after it.
	 */
	internal override fun postSettingsChangedEvent(keysAffected: Set<String>) {
		for (observer in getObservers())
			(observer as SetConsumer).accept(keysAffected);
	}
}
