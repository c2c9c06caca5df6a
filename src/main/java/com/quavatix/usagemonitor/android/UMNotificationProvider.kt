package com.quavatix.usagemonitor.android

import android.app.Notification
import android.app.PendingIntent
import android.content.Context

/** The notifications that the host app shows for the SDK. */
interface UMNotificationProvider {
    fun cancelAccessibilityPermissionNotification(context: Context)
    fun cancelAndroidPermissionsNotification(context: Context)
    fun cancelAutoStartNotification(context: Context)
    fun cancelBackgroundPowerUsageNotification(context: Context)
    fun cancelBatteryOptimisationNotification(context: Context)
    fun cancelInstallCertificateNotification(context: Context)
    fun cancelLockOnRecentsNotification(context: Context)
    fun cancelPleaseOpenAppNotification(context: Context)
    fun cancelReportInstalledAppsPermissionNotification(context: Context)
    fun cancelUsageStatsPermissionNotification(context: Context)
    fun cancelVPNPermissionNotification(context: Context)
    fun cancelVpnFatalErrorNotification(context: Context)
    fun showAccessibilityPermissionNotification(context: Context)
    fun showAndroidPermissionsNotification(context: Context)
    fun showAutoStartNotification(context: Context)
    fun showBackgroundPowerUsageNotification(context: Context)
    fun showBatteryOptimisationNotification(context: Context)
    fun showInstallCertificateNotification(context: Context, installationIntent: PendingIntent)
    fun showLockOnRecentsNotification(context: Context)
    fun showPleaseOpenAppNotification(context: Context)
    fun showReportInstalledAppsPermissionNotification(context: Context)
    fun showUsageStatsPermissionNotification(context: Context)
    fun showVPNPermissionNotification(context: Context, permissionIntent: PendingIntent)
    fun showVpnFatalErrorNotification(context: Context)
    fun getServiceRunningNotification(context: Context): Notification?
    fun getServiceRunningNotificationId(): Int
}

/** The further notifications and events of the host app: locale, shared users, browser launcher, legal documents, review. */
interface UMNotificationProviderEx : UMNotificationProvider {
    fun onLocaleChanged(context: Context)
    fun showSelectUserNotification(context: Context)
    fun cancelSelectUserNotification(context: Context)
    fun showBrowserLaunchNotification(context: Context)
    fun cancelBrowserLaunchNotification(context: Context)
    fun showOpenBrowserNotification(context: Context)
    fun cancelOpenBrowserNotification(context: Context)
    fun showLegalDocumentsUpdateNotification(context: Context)
    fun cancelLegalDocumentsUpdateNotification(context: Context)
    fun cancelAppReviewNotification(context: Context)
}
