/*
 * Holds the passive-monitoring settings as a singleton over RemoteSettingsUpdater, keyed by the
 * store names in PassiveKeys. First access runs createDefaults(false), which seeds any missing key
 * through one SettingsBatch on persistentStore and commits it once. The three server URLs come
 * from the server group id: buildServerUrls maps a known id to its URL set, applyDefaultServerUrls
 * writes that set only where keys are absent, and updateUrls overwrites it. getDgpFilterSpec reads
 * the store directly for switched-off metrics, and postSettingsChangedEvent hands each set of
 * changed keys to the observers, each of which must be a SetListener.
 */
package com.quavatix.usagemonitor.android.settings

import android.os.Build
import com.quavatix.usagemonitor.android.core.SDKCore
import com.quavatix.usagemonitor.android.utils.RMLog

/** Settings required around passive monitoring */
object PassiveSettings : RemoteSettingsUpdater("UMSettings") {

    /**
     * Each constant's value is the key actually used in the store, so renaming a constant is
     * harmless but changing its string value leaves any value already stored under the old key
     * unread.
     */
    object PassiveKeys {
        // Strings
        const val STR_DASHBOARD_URL = "dashboardUrl"
        const val STR_CUSTOMER_PUBLIC_KEY = "customerPublicKey"
        const val STR_CUSTOMER_PUBLIC_KEY_FILE_NAME = "customerPublicKeyFileName"
        const val STR_PING_URL = "pingUrl"
        const val STR_REGISTRATION_URL = "urlRegistration"
        const val STR_GET_SETTINGS_URL = "urlGetSettings"
        const val STR_DGP_UPLOAD_URL = "urlDgpUpload"
        const val STR_HOME_NETWORK_URL = "urlHomeNetwork"
        const val STR_DISPLAY_NAME = "displayName"
        /**
         * createDefaults reads this before any clear and puts it back, storing "" if it was never
         * set.
         */
        const val STR_INSTALL_REFERRER = "installReferrer"
        const val STR_USER_EMAIL_ADDRESS = "userEmailAddress"
        const val STR_LICENCE_URL = "licenceUrl"
        const val STR_PRIVACY_POLICY_URL = "privacyPolicyUrl"
        const val STR_TERMS_URL = "termsUrl"
        const val STR_SUPPORT_URL = "supportUrl"
        const val STR_APP_STRINGS_URL = "appStringsUrl"
        /**
         * Seeded as "" when absent and carried across a clear in createDefaults; nothing in this
         * object generates the id itself.
         */
        const val STR_DEVICE_ID_GUID = "deviceIdGuid"
        /**
         * isRegistered treats the device as registered exactly when this value is non-null and
         * non-empty.
         */
        const val STR_PASSIVE_CLIENT_KEY = "clientId"
        const val STR_PANELIST_ID = "panelistId"
        const val STR_PROV_ID = "provId"
        const val STR_SERVER_GROUP_ID = "serverDomainUrl"
        const val STR_USER_SELECTABLE_LANGUAGES = "userSelectableLanguages"
        const val STR_EXCLUDE_FROM_RECENTS_PATTERN = "androidExcludeFromRecentsPattern"
        const val STR_PROMPT_TO_LOCK_TO_RECENTS_SCREEN_PATTERN = "androidPromptToLockToRecentsScreenPattern"
        const val STR_PROMPT_FOR_AUTO_START_PATTERN = "androidPromptForAutoStartPattern"
        const val STR_PROMPT_FOR_BACKGROUND_RUNNING_PATTERN = "androidPromptForBackgroundRunningPattern"
        const val STR_ONBOARDING_REQUIRE_BATTERY_OPTIMISATION_PATTERN = "androidOnboardingRequireBatteryOptimisationPattern"
        const val STR_PROMPT_TO_IGNORE_BATTERY_OPTIMISATION_PATTERN = "androidPromptToIgnoreBatteryOptimisationPattern"
        const val STR_EXCLUDE_FROM_BACKGROUND_POWER_USAGE_PATTERN = "androidExcludeFromBackgroundPowerUsagePattern"
        const val STR_PROMPT_FOR_BACKGROUND_POWER_USAGE_PATTERN = "androidPromptForBackgroundPowerUsagePattern"
        const val STR_SHOW_SWIPE_AWAY_WARNING_PATTERN = "androidShowSwipeAwayWarningPattern"
        const val STR_SUPPORT_EMAIL = "supportEmail"
        const val STR_SUPPORT_PASSCODE = "supportPasscode"
        const val STR_SUPPORT_PHONE_NUMBER = "supportPhoneNumber"
        const val STR_FAQ_URL = "faqUrl"
        const val STR_ACCESSIBILITY_RULES_URL = "accessibilityRulesUrl"
        const val STR_ACCESSIBILITY_HERO_SCRIPT = "accessibilityHeroScript"
        const val STR_KEYWORD_SEARCH_URL_REGEX = "keywordSearchUrlRegex"
        const val STR_KEYWORD_SEARCH_MIME_TYPE_REGEX = "keywordSearchMimeTypeRegex"
        const val STR_KEYWORD_SEARCH_INPUT_URL = "keywordSearchInputUrl"
        const val STR_ALLOW_COOKIES_URL = "allowCookiesUrl"
        const val STR_HOME_NETWORK_MATCH_STRING = "homeNetworkMatchString"
        const val STR_VPN_ON_DEVICE_SSL_WHITELIST = "vpnOnDeviceAndroidSslWhitelist"
        const val STR_VPN_ON_DEVICE_TLS_MODIFICATION_WHITELIST = "vpnOnDeviceTlsModificationWhitelist"
        const val STR_VPN_ON_DEVICE_CAPTURE_EXTRA_HEADERS = "vpnOnDeviceAndroidCaptureExtraHeaders"
        const val STR_VPN_ON_DEVICE_CERTIFICATE = "vpnOnDeviceCertificate"
        const val STR_VPN_REQUEST_BODY_WHITELIST = "webRequestBodyWhiteList"
        const val STR_VPN_RESPONSE_BODY_WHITELIST = "webResponseBodyWhiteList"
        const val STR_USER_FAMILY_MEMBERS = "userFamilyMembers"
        const val STR_PII_ALLOW_FULL_URLS_URL = "piiAllowFullUrlsUrl"
        const val STR_PII_SCRUB_DOMAIN_ONLY_URLS = "piiScrubDomainOnlyUrls"
        const val STR_VPN_DISALLOWED_ANDROID_APPS = "vpnDisallowedAndroidApps"
        const val STR_VPN_WHITELISTED_ANDROID_APPS = "vpnWhitelistedAndroidApps"
        const val STR_BROWSER_LAUNCHER_URL = "browserLauncherUrl"
        const val STR_BROWSER_LAUNCHER_NOTIFICATION_TITLE = "browserLauncherNotificationTitle"
        const val STR_BROWSER_LAUNCHER_NOTIFICATION_TEXT = "browserLauncherNotificationText"
        const val STR_DASHBOARD_URL_LABEL = "dashboardUrlLabel"
        const val STR_ACCESSIBILITY_RULES = "accessibilityRules"
        const val STR_ACR4_LICENCE = "acr4Licence"
        const val STR_ACR4_DEVICE_ID = "acr4DeviceId"
        const val STR_TAG_MEASUREMENT_OPT_IN_DOMAIN_MAP = "tagMeasurementOptInDomainMap"
        const val STR_TAG_MEASUREMENT_TARGET_HOST_REGEX = "tagMeasurementTargetHostRegex"
        const val STR_TAG_MEASUREMENT_TRACKER_DOMAIN_MAP = "tagMeasurementTrackerDomainMap"
        const val STR_TAG_MEASUREMENT_REDIRECT_HOST = "tagMeasurementRedirectHost"
        const val STR_IPV4_TIME_SYNC_URL = "ipv4TimeSyncUrl"
        const val STR_IPV6_TIME_SYNC_URL = "ipv6TimeSyncUrl"
        const val STR_WEB_HTTPS_DONT_ENCRYPT_FOR_URL = "webHttpsDontEncryptForUrl"
        const val STR_WEB_ACCESSIBILITY_PARAMS_FOR_BROWSER_URL = "webAccessibilityParamsForBrowserUrl"

        const val STR_ACR_APP_BLACKLIST = "acrAndroidAppBlacklist"

        // Ints
        const val INT_PASSIVE_SETTINGS_REVISION = "revision"
        const val INT_HEARTBEAT_INTERVAL = "heartbeatInterval"
        const val INT_DGP_INTERVAL = "dgpInterval"
        const val INT_SETTINGS_INTERVAL = "settingsInterval"
        const val INT_CPU_POLL_INTERVAL = "cpuPollInterval"
        const val INT_VPN_MAX_PERMISSION_REJECTED_COUNT = "vpnMaxPermissionRejectedCount"
        const val INT_PERSON_GOOGLE_ACCOUNTS_POLL_INTERVAL = "personGoogleAccountsPollInterval"
        const val INT_DISPLAY_BRIGHTNESS_POLL_INTERVAL = "displayBrightnessPollInterval"
        const val INT_DISPLAY_BRIGHTNESS_VALUE_THRESHOLD = "displayBrightnessValueThreshold"
        const val INT_LOCATION_POLL_INTERVAL = "locationPollInterval"
        const val INT_ACCESSIBILITY_MAX_EVENT_AGE = "accessibilityMaxEventAge"
        const val INT_MEDIA_MONITOR_BROWSER_SERVICE_POLL_INTERVAL = "mediaMonitorBrowserServicePollInterval"
        const val INT_TRAFFIC_STATS_POLL_INTERVAL = "networkTrafficStatsPollInterval"
        const val INT_TRAFFIC_STATS_SHORT_TERM_THRESHOLD = "networkTrafficStatsShortTermThreshold"
        const val INT_TRAFFIC_STATS_LONG_TERM_THRESHOLD = "networkTrafficStatsLongTermThreshold"
        const val INT_APP_RUNNING_NOTIFICATION_PRIORITY = "androidAppRunningNotificationPriority"
        const val INT_MIN_API_LEVEL_FOR_ACCESSIBILITY = "androidMinAPILevelForAccessibility"
        const val INT_MIN_API_LEVEL_FOR_USAGE_STATS = "androidMinAPILevelForUsageStats"
        const val INT_PLAY_STORE_REVIEW_PROMPT_INTERVAL = "androidPlayStoreReviewPromptInterval"
        const val INT_NETWORK_REQUIRED_SIGNAL_STRENGTH_CHANGE = "networkRequiredSignalStrengthChange"
        const val INT_NETWORK_REQUIRED_TIME_SINCE_SIGNAL_STRENGTH_CHANGE = "networkRequiredTimeSinceSignalStrengthChange"
        const val INT_POWER_REQUIRED_BATTERY_LEVEL_CHANGE = "powerRequiredBatteryLevelChange"
        const val INT_BROWSER_LAUNCHER_INTERVAL = "browserLauncherInterval"
        const val INT_DGP_UPLOAD_INTERVAL = "dgpUploadIntervalNonroaming"
        const val INT_LOCATION_MIN_BATTERY_LEVEL = "locationMinBatteryLevel"
        const val INT_LOCATION_CELL_CHANGE_MIN_INTERVAL = "locationCellChangeMinInterval"
        const val INT_LOCATION_CELL_BUFFER_LENGTH = "locationCellBufferLength"
        const val INT_VPN_ON_DEVICE_TLS_MODIFICATION_VERSION = "vpnOnDeviceTlsModificationVersion"
        const val INT_TAG_MEASUREMENT_MODE = "tagMeasurementMode"
        const val INT_USAGE_STATS_MAXIMUM_STITCHING_INTERVAL = "androidUsageStatsMaximumStitchingInterval"

        // Longs
        const val LONG_JITTER_THRESHOLD = "jitterThreshold"
        const val LONG_LAST_BROWSER_LAUNCHER_NOTIFICATION_TIME = "lastBrowserLauncherNotificationTime"
        const val LONG_DGP_UPLOAD_FILE_SIZE_THRESHOLD = "dgpUploadFileSizeThreshold"

        // Bools
        const val BOOL_HELP_ENABLED = "helpEnabled"
        const val BOOL_ONBOARDING_REQUIRE_BACKGROUND_RUNNING = "androidOnboardingRequireBackgroundRunning"
        const val BOOL_ONBOARDING_REQUIRE_AUTO_START = "androidOnboardingRequireAutoStart"
        const val BOOL_ONBOARDING_REQUIRE_LOCK_THE_APP = "androidOnboardingRequireLockTheApp"
        const val BOOL_ONBOARDING_REQUIRE_BACKGROUND_POWER_USAGE = "androidOnboardingRequireBackgroundPowerUsage"
        const val BOOL_PROMPT_FOR_USAGE_STATS_PERMISSION = "androidPromptForUsageStatsPermission"
        const val BOOL_PROMPT_FOR_USAGE_STATS_PERMISSION_NOTIFICATION = "androidPromptForUsageStatsPermissionNotification"
        const val BOOL_SUPPORT_SCREEN_ENABLED = "supportScreenEnabled"
        const val BOOL_BROWSER_LAUNCHER_ON_REGISTRATION = "browserLauncherOnRegistration"
        const val BOOL_PRIVACY_MODE_ENABLED = "privacyModeEnabled"
        const val BOOL_SHOW_START_PRIVACY_MODE_CARD = "showStartPrivacyModeCard"
        const val BOOL_VPN_ON_DEVICE_CAPTURE_QUIC_SNI = "vpnOnDeviceAndroidCaptureQuicSni"
        const val BOOL_VPN_ON_DEVICE_CERTIFICATE_INSTALLED = "vpnOnDeviceCertificateInstalled"
        const val BOOL_VPN_POWER_MANAGER_ENABLED = "vpnPowerManagerEnabled"
        const val BOOL_VPN_ENABLED = "vpnEnabled"
        const val BOOL_ENABLE_ACCESSIBILITY_SERVICE = "enableAccessibilityService"
        const val BOOL_ENABLE_BROWSER_LAUNCHER = "enableBrowserLauncher"
        const val BOOL_ENABLE_ACCOUNT_METER = "enableAccountMeter"
        const val BOOL_USE_FINE_ACCURACY_LOCATION = "locationUseFineAccuracy"
        const val BOOL_ACCESSIBILITY_USE_SMART_NODE_REFRESH = "accessibilityUseSmartNodeRefresh"
        const val BOOL_PLAY_STORE_REVIEW_PROMPT_IMMEDIATELY = "androidPlayStoreReviewPromptImmediately"
        const val BOOL_DEACTIVATE_DEVICE = "deactivateDevice"
        const val BOOL_SHOW_APP_UPGRADE_AVAILABLE = "androidShowAppUpdateAvailable"
        const val BOOL_NETWORK_REPORT_IP_ADDRESSES = "networkReportIpAddresses"
        const val BOOL_ENABLE_KEYWORD_SEARCH = "enableKeywordSearch"
        const val BOOL_PAUSE_MONITORING_ON_LEGALS_URL_CHANGE = "pauseMonitoringOnLegalsUrlChange"
        const val BOOL_DISABLE_RE_REGISTRATION = "disableReRegistration"
        const val BOOL_LOCATION_PAUSE_WHEN_CAMPED_ON_WIFI = "locationPauseWhenCampedOnWifi"
        const val BOOL_LOCATION_FIX_ON_CELL_CHANGE = "locationFixOnCellChange"
        const val BOOL_PROMPT_FOR_ACCESSIBILITY_SERVICE_RESTART = "androidPromptForAccessibilityServiceRestart"
        const val BOOL_ABOUT_PAGE_SHOW_PANELIST_ID = "aboutPageShowPanelistId"
        const val BOOL_DISABLE_UPLOAD_BUTTON_AND_TEXT = "disableUploadButtonAndText"
        const val BOOL_ANDROID_IGNORE_LOCATION_PERMISSION_FOR_NETWORK = "androidIgnoreLocationPermissionForNetwork"
        const val BOOL_ANDROID_APP_REPORT_INSTALLED_APPS = "androidAppReportInstalledApps"
    }

    /**
     * Runs on first access to the object with clearFirst false, so only keys missing from the
     * store get defaults and every value already stored stays as it is.
     */
    init { createDefaults(false) }

    /**
     * Returns the group id pair first, then, for the two recognised ids, the registration,
     * settings and upload URLs, four pairs in all. Matching is exact and case-sensitive, so any
     * other id, including "", is logged as an error and yields only the group id pair. Example:
     * "dev.analyzeme.net" gives serverDomainUrl, urlRegistration, urlGetSettings and urlDgpUpload.
     */
    private fun buildServerUrls(id: String): ArrayList<Pair<String, String>> {
        // The capacity of 5 is only an initial size; at most four pairs are ever added.
        val ret = ArrayList<Pair<String, String>>(5)
        ret.add(Pair(PassiveKeys.STR_SERVER_GROUP_ID, id))
        when (id) {
            "www.analyzeme.net" -> {
                ret.add(Pair(PassiveKeys.STR_REGISTRATION_URL, "https://api.vendor.example/v1/registration"))
                ret.add(Pair(PassiveKeys.STR_GET_SETTINGS_URL, "https://api.vendor.example/v1/settings"))
                ret.add(Pair(PassiveKeys.STR_DGP_UPLOAD_URL, "https://upload.product.example/v1/dgp"))
            }
            "dev.analyzeme.net" -> {
                ret.add(Pair(PassiveKeys.STR_REGISTRATION_URL, "https://api-dev.devzone.example/v1/registration"))
                ret.add(Pair(PassiveKeys.STR_GET_SETTINGS_URL, "https://api-dev.devzone.example/v1/settings"))
                ret.add(Pair(PassiveKeys.STR_DGP_UPLOAD_URL, "https://api.devzone.example/v1/dgp"))
            }
            else -> RMLog.logE("PassiveSettings.getServerUrls - unknown server id: $id")
        }

        // Callers write every returned pair, so even an unknown id is stored as the group id.
        return ret
    }

    // Note commit() is not called on the editor object here.
    private fun applyDefaultServerUrls(editor: SettingsBatch, id: String?) {
        // A null or empty id falls back to the SDK's configured group, so a first run with no
        // stored group still gets a URL set.
        val urls: ArrayList<Pair<String, String>>
        urls = if (id.isNullOrEmpty()) buildServerUrls(SDKCore.serverGroupId) else buildServerUrls(id)
        for ((key, value) in urls) {
            // IfAbsent keeps any URL already in the store, including one written by updateUrls, so
            // defaults never overwrite it; only updateUrls replaces these values.
            editor.putStringIfAbsent(key, value)
            RMLog.logV("setDefault $key = $value")
        }
    }

    /**
     * Reports the stored revision; createDefaults seeds it as 0 when absent.
     */
    override val settingsRevision get() = getInteger(PassiveKeys.INT_PASSIVE_SETTINGS_REVISION)

    /**
     * Reads the settings URL written by the server URL helpers; when the group id was unknown this
     * key is never written and the result can be null.
     */
    override val urlForSettingsRequest get() = getString(PassiveKeys.STR_GET_SETTINGS_URL)

    /**
     * Both a missing key and an empty string count as unregistered; createDefaults never seeds
     * this key.
     */
    fun isRegistered() = !getString(PassiveKeys.STR_PASSIVE_CLIENT_KEY).isNullOrEmpty()

    // Populate only missing defaults, or if clearFirst is set, clear everything and set it from scratch
    override fun createDefaults(clearFirst: Boolean) {
        // All writes below are gathered in this one batch and committed once at the end.
        val editor = SettingsBatch(persistentStore)

        // Read before any clear so these values survive it
        val groupId = getString(PassiveKeys.STR_SERVER_GROUP_ID)
        val deviceGuidId = getString(PassiveKeys.STR_DEVICE_ID_GUID)
        val installReferrer = getString(PassiveKeys.STR_INSTALL_REFERRER)

        if (clearFirst) {
            // With clearFirst true the store is cleared within this batch, and the three values
            // read above are the only prior values put back.
            editor.clearAll()
        }

        // Keep track of the device + install reference ID
        editor.putStringIfAbsent(PassiveKeys.STR_SERVER_GROUP_ID, groupId ?: "")
        editor.putStringIfAbsent(PassiveKeys.STR_DEVICE_ID_GUID, deviceGuidId ?: "")
        editor.putStringIfAbsent(PassiveKeys.STR_INSTALL_REFERRER, installReferrer ?: "")

        // Server URLs for the stored group ID, or for the SDK's default group when none is stored
        applyDefaultServerUrls(editor, groupId)

        // Straight defaults
        editor.putIntIfAbsent(PassiveKeys.INT_PASSIVE_SETTINGS_REVISION, 0)
        // Each default below uses an IfAbsent put, so a value already present is kept and only
        // missing keys take these values.
        editor.putBooleanIfAbsent(PassiveKeys.BOOL_HELP_ENABLED, true)
        editor.putBooleanIfAbsent(PassiveKeys.BOOL_ONBOARDING_REQUIRE_BACKGROUND_RUNNING, true)
        editor.putBooleanIfAbsent(PassiveKeys.BOOL_ONBOARDING_REQUIRE_AUTO_START, true)
        editor.putBooleanIfAbsent(PassiveKeys.BOOL_ONBOARDING_REQUIRE_LOCK_THE_APP, true)
        editor.putBooleanIfAbsent(PassiveKeys.BOOL_ONBOARDING_REQUIRE_BACKGROUND_POWER_USAGE, true)
        editor.putBooleanIfAbsent(PassiveKeys.BOOL_PROMPT_FOR_USAGE_STATS_PERMISSION, true)
        editor.putBooleanIfAbsent(PassiveKeys.BOOL_SUPPORT_SCREEN_ENABLED, true)
        editor.putStringIfAbsent(PassiveKeys.STR_SUPPORT_PASSCODE, "YOUR_SUPPORT_PASSCODE")
        editor.putIntIfAbsent(PassiveKeys.INT_ACCESSIBILITY_MAX_EVENT_AGE, 2000)
        editor.putIntIfAbsent(PassiveKeys.INT_APP_RUNNING_NOTIFICATION_PRIORITY, 3)
        editor.putIntIfAbsent(PassiveKeys.INT_BROWSER_LAUNCHER_INTERVAL, 604800)
        editor.putIntIfAbsent(PassiveKeys.INT_CPU_POLL_INTERVAL, 2)
        editor.putIntIfAbsent(PassiveKeys.INT_DGP_INTERVAL, 1800)
        // 60 * 60 gives 3600, the same number as the INT_SETTINGS_INTERVAL default.
        editor.putIntIfAbsent(PassiveKeys.INT_DGP_UPLOAD_INTERVAL, 60 * 60)
        editor.putIntIfAbsent(PassiveKeys.INT_DISPLAY_BRIGHTNESS_POLL_INTERVAL, 0)
        editor.putIntIfAbsent(PassiveKeys.INT_DISPLAY_BRIGHTNESS_VALUE_THRESHOLD, 1)
        editor.putIntIfAbsent(PassiveKeys.INT_HEARTBEAT_INTERVAL, 900)
        editor.putIntIfAbsent(PassiveKeys.INT_LOCATION_POLL_INTERVAL, 30)
        editor.putIntIfAbsent(PassiveKeys.INT_MEDIA_MONITOR_BROWSER_SERVICE_POLL_INTERVAL, 5)
        // KITKAT is API level 19 and LOLLIPOP is 21; both are stored as plain ints.
        editor.putIntIfAbsent(PassiveKeys.INT_MIN_API_LEVEL_FOR_ACCESSIBILITY, Build.VERSION_CODES.KITKAT)
        editor.putIntIfAbsent(PassiveKeys.INT_MIN_API_LEVEL_FOR_USAGE_STATS, Build.VERSION_CODES.LOLLIPOP)
        editor.putIntIfAbsent(PassiveKeys.INT_NETWORK_REQUIRED_SIGNAL_STRENGTH_CHANGE, 5)
        editor.putIntIfAbsent(PassiveKeys.INT_NETWORK_REQUIRED_TIME_SINCE_SIGNAL_STRENGTH_CHANGE, 300)
        editor.putIntIfAbsent(PassiveKeys.INT_PERSON_GOOGLE_ACCOUNTS_POLL_INTERVAL, 900)
        editor.putIntIfAbsent(PassiveKeys.INT_POWER_REQUIRED_BATTERY_LEVEL_CHANGE, 5)
        editor.putIntIfAbsent(PassiveKeys.INT_SETTINGS_INTERVAL, 3600)
        editor.putIntIfAbsent(PassiveKeys.INT_TAG_MEASUREMENT_MODE, 1)
        editor.putIntIfAbsent(PassiveKeys.INT_USAGE_STATS_MAXIMUM_STITCHING_INTERVAL, 1000)
        editor.putIntIfAbsent(PassiveKeys.INT_VPN_MAX_PERMISSION_REJECTED_COUNT, 3)
        editor.putIntIfAbsent(PassiveKeys.LONG_DGP_UPLOAD_FILE_SIZE_THRESHOLD, 51200)
        editor.putLongIfAbsent(PassiveKeys.LONG_JITTER_THRESHOLD, 2000L)
        editor.putLongIfAbsent(PassiveKeys.LONG_LAST_BROWSER_LAUNCHER_NOTIFICATION_TIME, 0L)
        // These empty-string defaults make the keys exist in the store holding "" rather than be
        // absent.
        editor.putStringIfAbsent(PassiveKeys.STR_BROWSER_LAUNCHER_NOTIFICATION_TEXT, "")
        editor.putStringIfAbsent(PassiveKeys.STR_BROWSER_LAUNCHER_NOTIFICATION_TITLE, "")
        editor.putStringIfAbsent(PassiveKeys.STR_BROWSER_LAUNCHER_URL, "")
        editor.putStringIfAbsent(PassiveKeys.STR_DASHBOARD_URL_LABEL, "")
        // The IPv4 and IPv6 time sync URLs are seeded apart from the server group, so updateUrls
        // never changes them.
        editor.putStringIfAbsent(PassiveKeys.STR_IPV4_TIME_SYNC_URL, "https://config.prodzone.example/")
        editor.putStringIfAbsent(PassiveKeys.STR_IPV6_TIME_SYNC_URL, "https://config-ipv6.prodzone.example/")
        editor.putStringIfAbsent(PassiveKeys.STR_USER_FAMILY_MEMBERS, "")
        // applyDefaultServerUrls leaves committing to this call, so its URL puts are written here
        // together with every other default.
        editor.commit()
    }

    fun getDgpFilterSpec(filterPrefix: String): Array<String> {
        // Returns the suffixes of all keys under "filterPrefix." whose boolean value is false, i.e. the metrics
        // that are filtered out.
        //
        // For example, with:
        //
        // dgpFilterMetrics.device.cpu = false
        // dgpFilterMetrics.device.mem = false
        //
        // the array returned for "dgpFilterMetrics.device" will be [ cpu, mem ].

        // Note the "." below. Without it, a key such as device.cpuCoreStates would also match the prefix
        // device.cpu
        val ret = ArrayList<String>()
        // Worked example: prefix "dgpFilterMetrics.device" gives prefEnd
        // "dgpFilterMetrics.device." of length 24, so key "dgpFilterMetrics.device.cpu" yields
        // substring(24) = "cpu"; a deeper key such as "dgpFilterMetrics.device.cpu.x" yields
        // "cpu.x".
        val prefEnd = "$filterPrefix."
        val prefLength = prefEnd.length
        // Every key in the store is scanned on each call and the result order follows getKeys. A
        // key set to true is skipped, so switching a metric back on drops it from the result. An
        // empty prefix makes prefEnd ".", matching only keys that start with a dot; no match
        // returns an empty array.
        for (key in persistentStore.getKeys()) {
            if (key.startsWith(prefEnd) && !persistentStore.getBoolean(key)) {
                val withoutPrefix = key.substring(prefLength)
                ret.add(withoutPrefix)
            }
        }
        return ret.toTypedArray()
    }

    /**
     * Every observer is cast with as, so one that does not implement SetListener makes this throw
     * ClassCastException, and observers after it in the list are not notified.
     */
    override fun postSettingsChangedEvent(keysAffected: Set<String>) {
        getObservers().forEach { (it as SetListener).onSetChanged(keysAffected) }
    }

    /**
     * Unlike applyDefaultServerUrls this overwrites with putString, replacing the stored group id
     * and its URLs. For an unknown id only the group id is written and the old URLs stay in place.
     * It commits its own batch and does not call postSettingsChangedEvent, so observers are not
     * told of the change by this method.
     */
    fun updateUrls(serverGroupId: String) {
        val urls = buildServerUrls(serverGroupId)
        val editor = SettingsBatch(persistentStore)
        for ((key, value) in urls) {
            editor.putString(key, value)
            RMLog.logV("set $key = $value")
        }
        editor.commit()
    }
}
