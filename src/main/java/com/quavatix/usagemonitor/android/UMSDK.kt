package com.quavatix.usagemonitor.android

import android.Manifest
import android.app.Activity
import android.app.Application
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.net.VpnService
import android.os.Build
import android.provider.Settings
import android.security.KeyChain
import com.quavatix.android.ondevicevpn.OnDeviceVpnConfiguration
import com.quavatix.android.ondevicevpn.vpnservice.OnDeviceVpnService
import com.quavatix.usagemonitor.android.core.LegalDocumentsManager
import com.quavatix.usagemonitor.android.core.MonitorManager
import com.quavatix.usagemonitor.android.core.PrivacyModeManager
import com.quavatix.usagemonitor.android.core.SDKCore
import com.quavatix.usagemonitor.android.init.ContextProvider
import com.quavatix.usagemonitor.android.localservice.LocalService
import com.quavatix.usagemonitor.android.localservice.LocalServiceLauncher
import com.quavatix.usagemonitor.android.network.RegistrationRequest
import com.quavatix.usagemonitor.android.network.RegistrationResult
import com.quavatix.usagemonitor.android.network.RegistrationResult.RegistrationStatus
import com.quavatix.usagemonitor.android.receivers.BrowserLauncher
import com.quavatix.usagemonitor.android.receivers.SharedModeController
import com.quavatix.usagemonitor.android.receivers.ShutdownReceiver
import com.quavatix.usagemonitor.android.settings.InternalSettings
import com.quavatix.usagemonitor.android.settings.InternalSettings.InternalKeys
import com.quavatix.usagemonitor.android.settings.PassiveSettings
import com.quavatix.usagemonitor.android.settings.PassiveSettings.PassiveKeys
import com.quavatix.usagemonitor.android.settings.PermissionDeniedSettings
import com.quavatix.usagemonitor.android.strings.AppStringsManager
import com.quavatix.usagemonitor.android.utils.DebugInterface
import com.quavatix.usagemonitor.android.utils.InstalledAppsPermission
import com.quavatix.usagemonitor.android.utils.PermissionUtils
import com.quavatix.usagemonitor.android.utils.SdkBroadcaster
import com.quavatix.usagemonitor.android.utils.UsageStatsPermissionUtils
import com.quavatix.usagemonitor.android.utils.UuidGenerator
import com.quavatix.usagemonitor.android.utils.VirtualClock
import java.io.File

/** The usage-monitor SDK's public API for the host app. */
object UMSDK {
    enum class PermissionStatus { FEATURE_NOT_ENABLED, PERMISSION_GRANTED, PERMISSION_REQUIRED }

    private val hostAppPermissions = ArrayList<String>()

    /** The last registration request, repeated with the identifier the panelist picks for an ambiguous client. */
    private var pendingRegistration: ((String?) -> RegistrationRequest)? = null

    private val context: Context get() = ContextProvider.applicationContext

    /** Whether this process is the app's main process (the others have names of the form package:name). */
    fun isMainProcess(): Boolean {
        val name = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) Application.getProcessName()
                   else File("/proc/self/cmdline").readText().trim { it <= ' ' || it == '\u0000' }
        return !name.contains(':')
    }

    fun onAppStart(appName: String, callbacks: UMNotificationProviderEx) {
        SDKCore.appName = appName
        SDKCore.appStartTime = System.currentTimeMillis()
        if (SDKCore.notificationProviderEx == null) SDKCore.notificationProviderEx = callbacks
        if (!isSDKActivated()) return
        VirtualClock.init()
        ShutdownReceiver.register(context)
        BrowserLauncher.register(context)
        SharedModeController.startListening(context)
        DebugInterface.register(context)
        SDKCore.supportLib?.apply {
            requestInstallReferrerFromPlayStoreAsync()
            updateAdvertiserIdAsync()
            updateFirebaseTokenAsync()
        }
        AppStringsManager.refreshStringsAsync()
        if (isUserRegistered()) {
            LocalServiceLauncher.startMonitoringIfAllowed(context, "appStart")
        }
    }

    fun setHostAppPermissions(permissions: ArrayList<String>) {
        hostAppPermissions.clear()
        hostAppPermissions.addAll(permissions)
    }

    @JvmStatic
    fun isSDKActivated(): Boolean = InternalSettings.getBoolean(InternalKeys.INTERNAL_SDK_ACTIVATED)

    fun activateSDK() {
        InternalSettings.editor.apply { set(InternalKeys.INTERNAL_SDK_ACTIVATED, true) }.commit()
        onAppStart(SDKCore.appName, SDKCore.notificationProviderEx ?: return)
    }

    fun deactivateSDK() {
        MonitorManager.stopMonitoring("sdkDeactivated")
        context.stopService(Intent(context, LocalService::class.java))
        InternalSettings.editor.apply { set(InternalKeys.INTERNAL_SDK_ACTIVATED, false) }.commit()
    }

    @JvmStatic
    fun isUserRegistered(): Boolean = PassiveSettings.isRegistered()

    fun isDeviceDeactivated(): Boolean = PassiveSettings.getBoolean(PassiveKeys.BOOL_DEACTIVATE_DEVICE)

    fun areTermsAgreed(): Boolean = LegalDocumentsManager.hasAcceptedLegalDocuments()

    /** Registers with the panelist's e-mail and password; the result comes as a broadcast (SdkBroadcaster). */
    fun register(email: String, password: String) {
        register({ identifier ->
            RegistrationRequest(PassiveSettings.getString(PassiveKeys.STR_REGISTRATION_URL) ?: "", email, password,
                    identifier, totpSecret, RegistrationRequest.ClientType.PASSIVEMETER)
        }, PassiveKeys.STR_USER_EMAIL_ADDRESS, email)
    }

    internal fun registerWithProvId(provId: String) {
        register({ identifier ->
            RegistrationRequest(PassiveSettings.getString(PassiveKeys.STR_REGISTRATION_URL) ?: "", provId,
                    identifier, totpSecret, RegistrationRequest.ClientType.PASSIVEMETER)
        }, PassiveKeys.STR_PROV_ID, provId)
    }

    private val totpSecret: ByteArray = UuidGenerator.randomUuidBytes()

    private fun register(request: (String?) -> RegistrationRequest, idKey: String, idValue: String) {
        pendingRegistration = request
        lastIdKey = idKey
        lastIdValue = idValue
        Thread({ runRegistration(request(null), idKey, idValue) }, "UM registration").start()
    }

    private var lastIdKey = ""
    private var lastIdValue = ""

    /** Repeats the last registration for the client identifier that the panelist picked. */
    fun selectClientIdentifier(value: String) {
        val request = pendingRegistration ?: return
        Thread({ runRegistration(request(value), lastIdKey, lastIdValue) }, "UM registration").start()
    }

    @Synchronized
    internal fun runRegistration(request: RegistrationRequest, idKey: String, idValue: String) {
        val result = request.send() as RegistrationResult
        when (result.status) {
            RegistrationStatus.SUCCESSFUL -> {
                PassiveSettings.editor.apply {
                    set(PassiveKeys.STR_PASSIVE_CLIENT_KEY, result.clientKey ?: "")
                    set(PassiveKeys.STR_DISPLAY_NAME, result.displayName ?: "")
                    set(PassiveKeys.STR_PANELIST_ID, result.panelistId ?: "")
                    set(idKey, idValue)
                }.commit()
                MonitorManager.fetchSettings()
                LegalDocumentsManager.downloadAllDocuments()
                InternalSettings.encodeAndSaveTotpSecret(totpSecret)
                pendingRegistration = null
                SdkBroadcaster.broadcastRegistrationSucceeded()
            }
            RegistrationStatus.AMBIGUOUS_CLIENT ->
                SdkBroadcaster.broadcastSelectClientIdentifier(result.screenTitle, result.clientIdentifiers.toTypedArray())
            RegistrationStatus.INVALID_CREDENTIALS -> SdkBroadcaster.broadcastRegistrationFailed(0)
            RegistrationStatus.NETWORK_ERROR -> SdkBroadcaster.broadcastRegistrationFailed(1)
            RegistrationStatus.INVALID_RESPONSE -> SdkBroadcaster.broadcastRegistrationFailed(2)
            else -> SdkBroadcaster.broadcastRegistrationFailed(3)
        }
    }

    fun updateUrls(serverGroupId: String) = PassiveSettings.updateUrls(serverGroupId)

    fun acknowledgeBroadcast(intent: Intent) = SdkBroadcaster.removeCachedIntent(intent)

    fun resendUnacknowledgedBroadcasts() = SdkBroadcaster.resendCachedIntents()

    @get:JvmName("lastUploadTimeValue")
    val lastUploadTime: Long
        get() = InternalSettings.getLong(InternalKeys.INTERNAL_LONG_LAST_DGP_UPLOAD_VIRTUAL_TIME)

    @JvmStatic
    fun getLastUploadTime(): Long = lastUploadTime

    fun getPassiveClientKey(): String? = PassiveSettings.getString(PassiveKeys.STR_PASSIVE_CLIENT_KEY)

    fun getDisplayName(): String? = PassiveSettings.getString(PassiveKeys.STR_DISPLAY_NAME)

    fun forceEndDgpAndUpload() = MonitorManager.forceEndDgpAndUploadAsync("forced")

    @JvmStatic
    fun getRemainingDurationInPrivacyMode(): Long = PrivacyModeManager.getRemainingDuration()

    fun startPrivacyMode(durationMs: Long) = PrivacyModeManager.startPrivacyMode(durationMs)

    fun stopPrivacyMode() = PrivacyModeManager.stopPrivacyMode(context)

    fun getAccessibilityPermissionStatus(): PermissionStatus {
        if (!PassiveSettings.getBoolean(PassiveKeys.BOOL_ENABLE_ACCESSIBILITY_SERVICE) ||
                Build.VERSION.SDK_INT < PassiveSettings.getInteger(PassiveKeys.INT_MIN_API_LEVEL_FOR_ACCESSIBILITY)) {
            return PermissionStatus.FEATURE_NOT_ENABLED
        }
        val services = Settings.Secure.getString(context.contentResolver, Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES) ?: ""
        return if (services.split(':').any { it.startsWith(context.packageName + "/") }) PermissionStatus.PERMISSION_GRANTED
               else PermissionStatus.PERMISSION_REQUIRED
    }

    fun showAccessibilityPermissionActivity(activity: Activity) {
        SDKCore.getNotificationProvider()?.cancelAccessibilityPermissionNotification(activity)
        activity.startActivity(Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS))
    }

    fun getUsageStatsPermissionStatus(): PermissionStatus = UsageStatsPermissionUtils.getUsageStatsPermissionStatus()

    fun showUsageStatsPermissionActivity(activity: Activity) = UsageStatsPermissionUtils.showUsageStatsPermissionActivity(activity)

    @JvmStatic
    fun getReportInstalledAppsPermissionStatus(): PermissionStatus = InstalledAppsPermission.instance.getPermissionStatus()

    fun setReportInstalledAppsPermissionGranted(granted: Boolean) {
        InternalSettings.editor.apply { set(InternalKeys.INTERNAL_BOOL_ONBOARDING_REPORT_INSTALLED_APPS_PERMISSION_GRANTED, granted) }.commit()
    }

    @JvmStatic
    fun getVPNPermissionStatus(): PermissionStatus {
        if (!PassiveSettings.getBoolean(PassiveKeys.BOOL_VPN_ENABLED)) return PermissionStatus.FEATURE_NOT_ENABLED
        return if (VpnService.prepare(context) == null) PermissionStatus.PERMISSION_GRANTED else PermissionStatus.PERMISSION_REQUIRED
    }

    @JvmStatic
    fun hasVPNPermissionBeenRejected(): Boolean {
        val max = PassiveSettings.getInteger(PassiveKeys.INT_VPN_MAX_PERMISSION_REJECTED_COUNT)
        return InternalSettings.getInteger(InternalKeys.INTERNAL_INT_VPN_PERMISSION_REJECTED_COUNT) >= max
    }

    /** Starts the on-device VPN with the settings' configuration, or asks the user for the VPN permission first. */
    fun startVPN() {
        val permissionIntent = VpnService.prepare(context)
        if (permissionIntent != null) {
            // asked before and still without the permission: the user refused it
            val refused = InternalSettings.getBoolean(InternalKeys.INTERNAL_BOOL_VPN_USER_INTERACTION_REQUIRED)
            val rejections = InternalSettings.getInteger(InternalKeys.INTERNAL_INT_VPN_PERMISSION_REJECTED_COUNT)
            InternalSettings.editor.apply {
                set(InternalKeys.INTERNAL_BOOL_VPN_USER_INTERACTION_REQUIRED, true)
                if (refused) set(InternalKeys.INTERNAL_INT_VPN_PERMISSION_REJECTED_COUNT, rejections + 1)
            }.commit()
            val pendingIntent = PendingIntent.getActivity(context, 0, permissionIntent, PendingIntent.FLAG_IMMUTABLE)
            SDKCore.getNotificationProvider()?.showVPNPermissionNotification(context, pendingIntent)
            return
        }
        InternalSettings.editor.apply {
            set(InternalKeys.INTERNAL_BOOL_VPN_USER_INTERACTION_REQUIRED, false)
            set(InternalKeys.INTERNAL_INT_VPN_PERMISSION_REJECTED_COUNT, 0)
        }.commit()
        SDKCore.getNotificationProvider()?.cancelVPNPermissionNotification(context)
        OnDeviceVpnService.start(context, vpnConfiguration())
    }

    private fun vpnConfiguration(): OnDeviceVpnConfiguration {
        val s = PassiveSettings
        return OnDeviceVpnConfiguration(SDKCore.appName,
                s.getString(PassiveKeys.STR_VPN_DISALLOWED_ANDROID_APPS), s.getString(PassiveKeys.STR_VPN_WHITELISTED_ANDROID_APPS),
                s.getString(PassiveKeys.STR_VPN_ON_DEVICE_SSL_WHITELIST), s.getString(PassiveKeys.STR_VPN_REQUEST_BODY_WHITELIST),
                s.getString(PassiveKeys.STR_VPN_RESPONSE_BODY_WHITELIST), s.getBoolean(PassiveKeys.BOOL_VPN_ON_DEVICE_CERTIFICATE_INSTALLED),
                s.getBoolean(PassiveKeys.BOOL_ENABLE_KEYWORD_SEARCH), s.getString(PassiveKeys.STR_KEYWORD_SEARCH_URL_REGEX),
                s.getString(PassiveKeys.STR_KEYWORD_SEARCH_MIME_TYPE_REGEX), s.getString(PassiveKeys.STR_VPN_ON_DEVICE_CAPTURE_EXTRA_HEADERS),
                s.getString(PassiveKeys.STR_TAG_MEASUREMENT_TARGET_HOST_REGEX), s.getString(PassiveKeys.STR_TAG_MEASUREMENT_REDIRECT_HOST),
                s.getString(PassiveKeys.STR_TAG_MEASUREMENT_OPT_IN_DOMAIN_MAP), s.getString(PassiveKeys.STR_TAG_MEASUREMENT_TRACKER_DOMAIN_MAP),
                false, s.getInteger(PassiveKeys.INT_TAG_MEASUREMENT_MODE), s.getBoolean(PassiveKeys.BOOL_VPN_ON_DEVICE_CAPTURE_QUIC_SNI),
                s.getString(PassiveKeys.STR_PASSIVE_CLIENT_KEY), s.getString(PassiveKeys.STR_PANELIST_ID),
                s.getString(PassiveKeys.STR_VPN_ON_DEVICE_TLS_MODIFICATION_WHITELIST), s.getInteger(PassiveKeys.INT_VPN_ON_DEVICE_TLS_MODIFICATION_VERSION), s.getBoolean(PassiveKeys.BOOL_VPN_ENABLED))
    }

    @JvmStatic
    fun getCertificatePermissionStatus(): PermissionStatus {
        if (!PassiveSettings.getBoolean(PassiveKeys.BOOL_VPN_ENABLED) ||
                PassiveSettings.getString(PassiveKeys.STR_VPN_ON_DEVICE_CERTIFICATE).isNullOrEmpty()) {
            return PermissionStatus.FEATURE_NOT_ENABLED
        }
        return if (PassiveSettings.getBoolean(PassiveKeys.BOOL_VPN_ON_DEVICE_CERTIFICATE_INSTALLED)) PermissionStatus.PERMISSION_GRANTED
               else PermissionStatus.PERMISSION_REQUIRED
    }

    /** Hands the VPN's root certificate to the system's certificate installer. */
    fun showCertificatePermissionActivity(activity: Activity) {
        val certificate = PassiveSettings.getString(PassiveKeys.STR_VPN_ON_DEVICE_CERTIFICATE) ?: return
        SDKCore.getNotificationProvider()?.cancelInstallCertificateNotification(activity)
        val intent = KeyChain.createInstallIntent()
        intent.putExtra(KeyChain.EXTRA_CERTIFICATE, certificate.toByteArray(Charsets.US_ASCII))
        intent.putExtra(KeyChain.EXTRA_NAME, SDKCore.appName)
        activity.startActivity(intent)
    }

    /** The runtime permissions that the enabled monitors and the host app need, on this version of Android. */
    fun getAndroidPermissionsForMonitoring(): Array<String> {
        val permissions = ArrayList<String>()
        if (PassiveSettings.getBoolean("enableMonitor_calls")) permissions.add(Manifest.permission.READ_PHONE_STATE)
        if (PassiveSettings.getBoolean("enableMonitor_location")) permissions.add(Manifest.permission.ACCESS_COARSE_LOCATION)
        permissions.addAll(hostAppPermissions)
        return permissions.distinct().filter { PermissionUtils.isPermissionSupported(it) }.toTypedArray()
    }

    fun onAndroidPermissionGranted(context: Context) {
        SDKCore.getNotificationProvider()?.cancelAndroidPermissionsNotification(context)
        if (MonitorManager.isMonitoring) {
            MonitorManager.stopMonitoring("permissionGranted")
        }
        LocalServiceLauncher.startMonitoringIfAllowed(context, "permissionGranted")
    }

    fun onAppForeground(activity: Activity) {
        SDKCore.getNotificationProvider()?.cancelPleaseOpenAppNotification(activity)
        SDKCore.supportLib?.checkForAppUpdate()
    }

    fun prepareForOnboarding() = PermissionDeniedSettings.recordGrantedPermissions(context)

    fun setOnboardingComplete() {
        InternalSettings.editor.apply { set(InternalKeys.INTERNAL_BOOL_ONBOARDING_COMPLETE, true) }.commit()
        LocalServiceLauncher.startMonitoringIfAllowed(context, "onboardingComplete")
        if (PassiveSettings.getBoolean(PassiveKeys.BOOL_BROWSER_LAUNCHER_ON_REGISTRATION)) {
            BrowserLauncher.launchBrowser(context)
        }
    }

    fun launchBrowser(activity: Activity) = BrowserLauncher.launchBrowser(activity)
}
