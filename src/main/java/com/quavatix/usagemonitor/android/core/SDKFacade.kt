package com.quavatix.usagemonitor.android.core

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat
import com.quavatix.usagemonitor.android.UMNotificationProvider
import com.quavatix.usagemonitor.android.UMNotificationProviderEx
import com.quavatix.usagemonitor.android.UMSDK
import com.quavatix.usagemonitor.android.custom.IAccountMeterLib
import com.quavatix.usagemonitor.android.custom.ISupportLib
import com.quavatix.usagemonitor.android.files.FileManager
import com.quavatix.usagemonitor.android.init.ContextProvider
import com.quavatix.usagemonitor.android.localservice.LocalServiceLauncher
import com.quavatix.usagemonitor.android.monitors.person.User
import com.quavatix.usagemonitor.android.receivers.BrowserLauncher
import com.quavatix.usagemonitor.android.settings.BaseSettings
import com.quavatix.usagemonitor.android.settings.DiagnosticSettings
import com.quavatix.usagemonitor.android.settings.InternalSettings
import com.quavatix.usagemonitor.android.settings.InternalSettings.InternalKeys
import com.quavatix.usagemonitor.android.settings.LegalDocumentSettings
import com.quavatix.usagemonitor.android.settings.PassiveSettings
import com.quavatix.usagemonitor.android.settings.PassiveSettings.PassiveKeys
import com.quavatix.usagemonitor.android.settings.PermissionDeniedSettings
import com.quavatix.usagemonitor.android.settings.TimeCorrectionSettings
import com.quavatix.usagemonitor.android.settings.UserSettingsStore
import com.quavatix.usagemonitor.android.strings.AppStringsManager
import com.quavatix.usagemonitor.android.utils.ConnectivityUtils
import com.quavatix.usagemonitor.android.utils.KeepAliveUtils
import com.quavatix.usagemonitor.android.utils.SdkBroadcaster
import com.quavatix.usagemonitor.android.utils.ServerDiagnosticTests
import com.quavatix.usagemonitor.android.utils.ZeroConfigParser
import java.util.Calendar
import java.util.Date

/** The SDK's internal facade for the app's own screens. */
object SDKFacade {
    /** When this SDK was built. */
    private const val BUILD_TIME = 1733961600000L

    /** How often Android lets the app ask for a permission before it stops showing the request. */
    private const val MAX_PERMISSION_PROMPTS = 2

    fun setInternalImplementations(supportLib: ISupportLib, accountMeterLib: IAccountMeterLib, callbacks: UMNotificationProviderEx,
                                   serverGroupId: String, isBricklink: Boolean) {
        SDKCore.supportLib = supportLib
        SDKCore.accountMeterLib = accountMeterLib
        SDKCore.notificationProviderEx = callbacks
        SDKCore.serverGroupId = serverGroupId
        SDKCore.isBricklink = isBricklink
    }

    fun isBricklink(): Boolean = SDKCore.isBricklink

    @get:JvmName("displayLanguageTagValue")
    val displayLanguageTag: String
        get() = AppStringsManager.getCurrentLanguageTag()

    fun getDisplayLanguageTag(): String = displayLanguageTag

    fun setUserSelectedLanguage(languageCode: String, countryCode: String?) = AppStringsManager.setLanguage(languageCode, countryCode)

    val guestModeActive: Boolean
        get() = InternalSettings.getBoolean(InternalKeys.INTERNAL_BOOL_GUEST_MODE_ACTIVE)

    fun legalsNeedAccepting(): Boolean = LegalDocumentsManager.needsReacceptance()

    fun getSupportLib(): ISupportLib? = SDKCore.supportLib

    fun getNotificationProvider(): UMNotificationProvider? = SDKCore.getNotificationProvider()

    fun getNotificationProviderEx(): UMNotificationProviderEx? = SDKCore.notificationProviderEx

    private fun localFileUrl(name: String): String? {
        return if (FileManager.fileExists("htmlFiles", name)) "file://" + FileManager.getFilePath("htmlFiles", name) else null
    }

    val localFAQFileUrl: String? get() = localFileUrl("faq.html")

    fun getLocalLicenceFileUrl(): String? = localFileUrl("licence.html")

    @get:JvmName("localTermsFileUrlValue")
    val localTermsFileUrl: String? get() = localFileUrl("terms.html")

    fun getLocalTermsFileUrl(): String? = localTermsFileUrl

    @get:JvmName("localPrivacyPolicyFileUrlValue")
    val localPrivacyPolicyFileUrl: String? get() = localFileUrl("privacy.html")

    fun getLocalPrivacyPolicyFileUrl(): String? = localPrivacyPolicyFileUrl

    fun recordLegalsAccepted(termsUrl: String?, privacyPolicyUrl: String?) = LegalDocumentsManager.acceptDocuments(termsUrl, privacyPolicyUrl)

    fun startMonitoringForOnboarding(activity: Activity) = LocalServiceLauncher.startMonitoringIfAllowed(activity, "onboarding")

    fun onRequestPermissionsResult(permissions: Array<out String>, grantResults: IntArray) {
        PermissionDeniedSettings.onPermissionsResult(arrayOf(*permissions), grantResults)
    }

    private fun isGranted(context: Context, permission: String) =
            ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED

    /** Whether a monitoring permission is missing that Android still lets the app ask for. */
    fun havePermissionsToPromptFor(context: Context): Boolean {
        return UMSDK.getAndroidPermissionsForMonitoring().any {
            !isGranted(context, it) && PermissionDeniedSettings.getDeniedCount(it) < MAX_PERMISSION_PROMPTS
        }
    }

    /** Zero-config registration reads the install referrer, which needs no runtime permission. */
    fun getAndroidPermissionsForZeroConfig(): Array<String> = arrayOf()

    fun haveAllPermissionsForZeroConfig(activity: Activity): Boolean = getAndroidPermissionsForZeroConfig().all { isGranted(activity, it) }

    fun haveNetworkConnection(context: Context): Boolean = ConnectivityUtils.isNetworkConnected(context)

    /** Registers with the provider id of a zero-config install referrer; fails (code 3) when there is none. */
    fun registerWithZeroConfigFromReferrer() {
        val referrer = PassiveSettings.getString(PassiveKeys.STR_INSTALL_REFERRER)
        val provId = if (referrer.isNullOrEmpty()) null else ZeroConfigParser.getZeroConfigUtmContent(referrer)
        if (provId.isNullOrEmpty()) {
            SdkBroadcaster.broadcastRegistrationFailed(3)
        } else {
            UMSDK.registerWithProvId(provId)
        }
    }

    fun runServerDiagnosticTests() = ServerDiagnosticTests.instance.runTestsAsync()

    fun uploadDgpFiles() = MonitorManager.uploadDgpFilesAsync()

    /** Opens Recents so that the panelist can lock the app there, where the system offers a screen for it. */
    fun showRecentsScreen() {
        val context = ContextProvider.applicationContext
        val intent = Intent("com.android.systemui.recents.TOGGLE_RECENTS").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        if (intent.resolveActivity(context.packageManager) != null) {
            context.startActivity(intent)
        }
    }

    fun openBrowserLauncherLink(activity: Activity) {
        BrowserLauncher.launchBrowser(activity)
        SDKCore.notificationProviderEx?.cancelOpenBrowserNotification(activity)
    }

    fun getAppStartTime(): Long = SDKCore.appStartTime

    @get:JvmName("buildDateValue")
    val buildDate: Calendar
        get() = Calendar.getInstance().apply { timeInMillis = BUILD_TIME }

    fun getBuildDate(): Calendar = buildDate

    /** The SDK's settings stores as HTML tables, for the debug screen. */
    val debugScreenHtml: String
        get() {
            val html = StringBuilder("<html><body>")
            val stores = listOf<Pair<String, BaseSettings>>("UMSettings" to PassiveSettings, "InternalSettings" to InternalSettings,
                    "DiagnosticSettings" to DiagnosticSettings, "LegalDocumentSettings" to LegalDocumentSettings,
                    "TimeCorrectionSettings" to TimeCorrectionSettings, "PermissionDeniedSettings" to PermissionDeniedSettings)
            for ((name, store) in stores) {
                html.append("<h3>").append(name).append("</h3><table>")
                for ((key, value) in store.sortedSettings) {
                    html.append("<tr><td>").append(android.text.TextUtils.htmlEncode(key)).append("</td><td>")
                            .append(android.text.TextUtils.htmlEncode(value ?: "")).append("</td></tr>")
                }
                html.append("</table>")
            }
            return html.append("</body></html>").toString()
        }

    fun getSupportEmailBody(): String {
        val lastUpload = UMSDK.lastUploadTime
        return "App version: ${DeviceEnvironment.appVersionName}\n" +
                "Client key: ${PassiveSettings.getString(PassiveKeys.STR_PASSIVE_CLIENT_KEY) ?: ""}\n" +
                "Panelist id: ${PassiveSettings.getString(PassiveKeys.STR_PANELIST_ID) ?: ""}\n" +
                "Settings revision: ${PassiveSettings.getInteger(PassiveKeys.INT_PASSIVE_SETTINGS_REVISION)}\n" +
                "Last upload: ${if (lastUpload > 0) Date(lastUpload).toString() else "-"}\n" +
                "Device: ${DeviceEnvironment.manufacturer} ${DeviceEnvironment.model} Android ${DeviceEnvironment.osVersion}\n"
    }

    fun getUsers(includeActive: Boolean, includeInactive: Boolean): ArrayList<User> =
            UserSettingsStore.instance.getUsers(includeActive, includeInactive)

    fun setSingleActiveUser(user: User) {
        for (u in getUsers(true, true)) {
            UserSettingsStore.instance.setUserActive(u, u.id == user.id)
        }
    }

    fun getSingleActiveUser(): User? = getUsers(true, false).singleOrNull()

    /** The generic accessibility rules from the settings (edited by the debug interface). */
    fun getGenericRules(): String? = PassiveSettings.getString(PassiveKeys.STR_ACCESSIBILITY_RULES)

    fun getReportInstalledAppsPermissionStatus(): UMSDK.PermissionStatus = UMSDK.getReportInstalledAppsPermissionStatus()

    fun deviceIsIgnoringBatteryOptimisations(): Boolean = KeepAliveUtils.isIgnoringBatteryOptimisations()
}
