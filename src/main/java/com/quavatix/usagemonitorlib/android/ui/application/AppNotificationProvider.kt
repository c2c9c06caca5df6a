/*
 * Builds, posts, cancels and re-posts the app's Android notifications behind the usage-monitor
 * SDK's notification-provider interface: one ongoing service-status notification and a set of
 * compliance prompts, each asking the user to grant a permission or change a setting. Every prompt
 * has a fixed integer ID shared by its show, cancel and repost methods. Each show method resolves
 * localized strings, picks a tap action (usually built by createMainActivityIntent), passes them
 * to buildNotification and hands the result to postNotification. buildNotification creates the two
 * channels on first use on Android 8.0 and newer, tracked by a process-wide flag. On a locale
 * change that flag is cleared so the channels are renamed, and each prompt still showing is posted
 * again with freshly resolved text.
 */
package com.quavatix.usagemonitorlib.android.ui.application

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.annotation.RequiresApi
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import com.quavatix.usagemonitor.android.UMNotificationProvider
import com.quavatix.usagemonitor.android.UMSDK
import com.quavatix.usagemonitor.android.core.SDKFacade
import com.quavatix.usagemonitor.android.settings.InternalSettings
import com.quavatix.usagemonitor.android.settings.PassiveSettings
import com.quavatix.usagemonitor.android.utils.ErrorLogger
import com.quavatix.usagemonitor.androidui.R
import com.quavatix.usagemonitorlib.android.ui.certificateinstall.SaveCertificateActivity
import com.quavatix.usagemonitorlib.android.ui.main.MainActivity
import com.quavatix.usagemonitorlib.android.ui.main.SelectUserActivity
import com.quavatix.usagemonitorlib.android.ui.utils.AppLogger
import com.quavatix.usagemonitorlib.android.ui.utils.StringResolver

/**
 * Only onLocaleChanged can be overridden; the other protected helpers are final. The ID table used
 * throughout is 1 service status, 2 certificate, 3 VPN permission, 4 VPN fatal error, 5 usage
 * stats, 6 accessibility, 7 Android permissions, 8 please open app, 9 report installed apps, 10
 * battery optimisation, 11 recents lock, 12 auto start and 13 background power usage. Changing an
 * ID means changing its show, cancel and repost methods together.
 */
open class AppNotificationProvider : UMNotificationProvider {

    companion object {
        /**
         * Lives in the companion, so every instance in the process shares it; once true, channel
         * creation is skipped until onLocaleChanged sets it back to false.
         */
        private var channelsCreated = false
    }

    @RequiresApi(Build.VERSION_CODES.O)
    private fun createNotificationChannels(context: Context) {
        if (!channelsCreated) {
            // If the service lookup yields null the flag stays false, so the next
            // buildNotification call tries again.
            val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager?
            notificationManager?.let { nm ->
                val statusChannelName = StringResolver.resolve(R.string.status_notification_channel_name)
                val complianceChannelName = StringResolver.resolve(R.string.compliance_notification_channel_name)

                val channels = mutableListOf<NotificationChannel>()

                // These channel IDs must match the channel strings passed to buildNotification;
                // the main channel carries the service-status notification and the compliance
                // channel carries every prompt.
                val mainChannel = NotificationChannel("com.quavatix.main_channel", statusChannelName, NotificationManager.IMPORTANCE_DEFAULT)
                channels.add(mainChannel)

                val complianceChannel = NotificationChannel("com.quavatix.compliance_channel", complianceChannelName, NotificationManager.IMPORTANCE_DEFAULT)
                channels.add(complianceChannel)

                // Creating a channel whose ID already exists adds no duplicate; Android updates
                // the existing channel's name instead, which is how a locale change renames both
                // channels.
                nm.createNotificationChannels(channels)
                channelsCreated = true
            }
        }
    }

    /**
     * Re-shows the accessibility prompt only if a notification with ID 6 is still active; posting
     * under the same ID replaces it, so the text is re-resolved without creating a second entry.
     * The other repost methods follow the same pattern with their own IDs.
     */
    private fun repostAccessibilityPermissionNotification(context: Context) {
        val notification = getActiveNotification(context, 6)
        notification?.let {
            showAccessibilityPermissionNotification(context)
        }
    }

    private fun repostAndroidPermissionsNotification(context: Context) {
        val notification = getActiveNotification(context, 7)
        notification?.let {
            showAndroidPermissionsNotification(context)
        }
    }

    private fun repostAutoStartNotification(context: Context) {
        val notification = getActiveNotification(context, 12)
        notification?.let {
            showAutoStartNotification(context)
        }
    }

    private fun repostBackgroundPowerUsageNotification(context: Context) {
        val notification = getActiveNotification(context, 13)
        notification?.let {
            showBackgroundPowerUsageNotification(context)
        }
    }

    private fun repostBatteryOptimisationNotification(context: Context) {
        val notification = getActiveNotification(context, 10)
        notification?.let {
            showBatteryOptimisationNotification(context)
        }
    }

    private fun repostInstallCertificateNotification(context: Context) {
        val notification = getActiveNotification(context, 2)
        notification?.let {
            // The certificate show method needs a PendingIntent from the caller, which this class
            // cannot rebuild, so the one attached to the active notification is reused; on Android
            // 11 and newer the show method replaces it anyway.
            val installationIntent = it.contentIntent
            showInstallCertificateNotification(context, installationIntent)
        }
    }

    private fun repostLockOnRecentsNotification(context: Context) {
        val notification = getActiveNotification(context, 11)
        notification?.let {
            showLockOnRecentsNotification(context)
        }
    }

    private fun repostPleaseOpenAppNotification(context: Context) {
        val notification = getActiveNotification(context, 8)
        notification?.let {
            showPleaseOpenAppNotification(context)
        }
    }

    private fun repostReportInstalledAppsPermissionNotification(context: Context) {
        val notification = getActiveNotification(context, 9)
        notification?.let {
            showReportInstalledAppsPermissionNotification(context)
        }
    }

    private fun repostUsageStatsPermissionNotification(context: Context) {
        val notification = getActiveNotification(context, 5)
        notification?.let {
            showUsageStatsPermissionNotification(context)
        }
    }

    private fun repostVpnPermissionNotification(context: Context) {
        val notification = getActiveNotification(context, 3)
        notification?.let {
            // As with the certificate prompt, the VPN permission intent comes from the caller, so
            // the repost reuses the tap action of the notification currently shown.
            val vpnPermissionPendingIntent = it.contentIntent
            showVPNPermissionNotification(context, vpnPermissionPendingIntent)
        }
    }

    private fun repostVpnFatalErrorNotification(context: Context) {
        val notification = getActiveNotification(context, 4)
        notification?.let {
            showVpnFatalErrorNotification(context)
        }
    }

    /**
     * Channels are refreshed before any repost, so the channel names and the notification text
     * change together; prompts that are not currently shown stay hidden, and the service-status
     * notification with ID 1 is not reposted here.
     */
    protected open fun onLocaleChanged(context: Context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Clearing the shared flag gets createNotificationChannels past its guard; without it
            // the channels would keep their old-language names.
            channelsCreated = false

            createNotificationChannels(context) // Will reset channels using new language
        }

        repostVpnPermissionNotification(context)
        repostVpnFatalErrorNotification(context)
        repostInstallCertificateNotification(context)
        repostAccessibilityPermissionNotification(context)
        repostUsageStatsPermissionNotification(context)
        repostAndroidPermissionsNotification(context)
        repostPleaseOpenAppNotification(context)
        repostReportInstalledAppsPermissionNotification(context)
        repostBatteryOptimisationNotification(context)
        repostLockOnRecentsNotification(context)
        repostAutoStartNotification(context)
        repostBackgroundPowerUsageNotification(context)
    }

    /**
     * Failures from the notification manager are reported to ErrorLogger instead of propagating,
     * and a null manager skips posting without any report, so callers get no signal that nothing
     * was shown.
     */
    protected fun postNotification(context: Context, notificationId: Int, notification: Notification) {
        try {
            val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager?
            notificationManager?.notify(notificationId, notification)
        }
        catch (e: Exception) {
            ErrorLogger.reportError("Exception in UsageMonitorNotificationProvider.showNotification()", e)
        }
    }

    /**
     * Scans the notifications this app currently has showing and returns the first whose ID
     * matches, ignoring tags; returns null when none matches, when the manager is unavailable, or
     * after an exception has been reported.
     */
    protected fun getActiveNotification(context: Context, notificationId: Int): Notification? {

        try {
            val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager?
            notificationManager?.let { nm ->
                nm.activeNotifications.forEach {
                    if (it.id == notificationId) {
                        // forEach is inline, so this return leaves getActiveNotification itself
                        // and the scan stops at the first match.
                        return it.notification
                    }
                }
            }
        }
        catch (e: Exception) {
            ErrorLogger.reportError("Exception in UsageMonitorNotificationProvider.getActiveNotification()", e)
        }
        return null
    }

    /**
     * Cancelling an ID that is not showing has no effect; errors are reported and swallowed as in
     * postNotification.
     */
    protected fun cancelNotification(context: Context, notificationId: Int) {
        try {
            val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager?
            notificationManager?.cancel(notificationId)
        }
        catch (e: Exception) {
            ErrorLogger.reportError("Exception in UsageMonitorNotificationProvider.cancelNotification()", e)
        }
    }

    /**
     * Each cancel method removes only its own prompt by ID and leaves the service-status
     * notification alone.
     */
    override fun cancelAccessibilityPermissionNotification(context: Context) {
        cancelNotification(context, 6)

    }

    override fun cancelAndroidPermissionsNotification(context: Context) {
        cancelNotification(context, 7)

    }

    override fun cancelAutoStartNotification(context: Context) {
        cancelNotification(context, 12)
    }

    override fun cancelBackgroundPowerUsageNotification(context: Context) {
        cancelNotification(context, 13)
    }

    override fun cancelBatteryOptimisationNotification(context: Context) {
        cancelNotification(context, 10)
    }

    override fun cancelInstallCertificateNotification(context: Context) {
        cancelNotification(context, 2)
    }

    override fun cancelLockOnRecentsNotification(context: Context) {
        cancelNotification(context, 11)
    }

    override fun cancelPleaseOpenAppNotification(context: Context) {
        cancelNotification(context, 8)
    }

    override fun cancelReportInstalledAppsPermissionNotification(context: Context) {
        cancelNotification(context, 9)
    }

    override fun cancelUsageStatsPermissionNotification(context: Context) {
        cancelNotification(context, 5)
    }

    override fun cancelVPNPermissionNotification(context: Context) {
        cancelNotification(context, 3)
    }

    override fun cancelVpnFatalErrorNotification(context: Context) {
        cancelNotification(context, 4)
    }


    /**
     * Builds but does not post the ongoing status notification; returns null if anything in
     * building it throws. The ID that goes with it comes from getServiceRunningNotificationId.
     */
    override fun getServiceRunningNotification(context: Context): Notification? {

        try {
            // A non-null user switches the title to that user's name and the tap action to
            // SelectUserActivity.
            val user = SDKFacade.getSingleActiveUser()
            val title: String
            val pendingIntent: PendingIntent
            if (user != null) {
                title = user.username

                val mainIntent = Intent(context, SelectUserActivity::class.java)
                // NEW_TASK is needed to start an activity from outside an activity context;
                // combined with MULTIPLE_TASK it opens a new task on each tap, and
                // EXCLUDE_FROM_RECENTS keeps that task out of the recents list.
                mainIntent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP or
                        Intent.FLAG_ACTIVITY_NEW_TASK or
                        Intent.FLAG_ACTIVITY_MULTIPLE_TASK or
                        Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
                // Both branches use request code 0 with FLAG_IMMUTABLE, but they target different
                // activities, so they yield distinct PendingIntents.
                pendingIntent = PendingIntent.getActivity(context, 0, mainIntent, PendingIntent.FLAG_IMMUTABLE)
            }
            else {
                // No single active user, so open the main activity
                title = StringResolver.resolve(R.string.app_name)
                val mainIntent = Intent(context, MainActivity::class.java)
                // while onboarding is incomplete, the notification continues it
                if (!InternalSettings.getBoolean("onboardingComplete")) mainIntent.putExtra("resumeAtOnboarding", true)
                pendingIntent = PendingIntent.getActivity(context, 0, mainIntent, PendingIntent.FLAG_IMMUTABLE)
            }

            // Onboarding is checked before the terms: incomplete onboarding shows the continue
            // text even if the terms were agreed; otherwise the text says running or paused
            // depending on whether they were agreed.
            val text = if (! InternalSettings.getBoolean("onboardingComplete")) {
                StringResolver.format(R.string.service_status_continue_onboarding, StringResolver.resolve(R.string.app_name))
            }
            else if (UMSDK.areTermsAgreed()) {
                StringResolver.format(R.string.service_running, StringResolver.resolve(R.string.app_name))
            }
            else {
                StringResolver.format(R.string.service_paused, StringResolver.resolve(R.string.app_name))
            }

            val icon = R.drawable.ic_stat
            // The setting is read on every build, so a change takes effect the next time this
            // notification is built.
            var importance = PassiveSettings.getInteger("androidAppRunningNotificationPriority")
            // Worked values: 1 becomes -2 (minimum), 3 becomes 0 (default) and 5 becomes +2
            // (maximum); 0, 6 or any other value gives null, so buildNotification keeps the
            // builder's default priority.
            val priority: Int? = if(importance in 1..5) {
                importance -= 3 // Importance range is 1 to 5 but priority is -2 to +2
                importance
            }
            else {
                null
            }

            // alwaysSilent is true only here, so this is the only notification that alerts once
            // and is not auto-cancelled on tap.
            return buildNotification(context, title, text, icon, pendingIntent, "com.quavatix.main_channel", true, priority)
        }
        catch (e: Exception) {
            // This path logs through AppLogger rather than ErrorLogger, unlike the other failure
            // paths in this class.
            AppLogger.log("Exception in UsageMonitorNotificationProvider.getServiceRunningNotification: ${e.message}")
        }
        return null
    }

    /**
     * Every compliance prompt has this shape: a localized title and text, an info icon, a
     * MainActivity intent tagged with a source name and the prompt's ID, and posting on the
     * compliance channel with an alert on each post.
     */
    override fun showAccessibilityPermissionNotification(context: Context) {
        val title = StringResolver.resolve(R.string.accessibility_notification_title)
        val text = StringResolver.format(R.string.accessibility_notification_subtitle, StringResolver.resolve(R.string.app_name))
        val icon = R.drawable.ic_stat_info
        val pendingIntent = createMainActivityIntent(
            context,
            "accessibilityPermission",
            6
        )
        // The ID here must equal the one given to createMainActivityIntent and the one used by the
        // matching cancel and repost methods.
        postNotification(context, 6,
                         buildNotification(
                             context,
                             title,
                             text,
                             icon,
                             pendingIntent,
                             "com.quavatix.compliance_channel",
                             false,
                             null
                         ))

    }

    override fun showAndroidPermissionsNotification(context: Context) {
        val title = StringResolver.resolve(R.string.android_permissions_notification_title)
        val text = StringResolver.format(R.string.android_permissions_notification_subtitle, StringResolver.resolve(R.string.app_name))
        val icon = R.drawable.ic_stat_info
        val pendingIntent = createMainActivityIntent(
            context,
            "androidPermissions",
            7
        )
        postNotification(context, 7,
                         buildNotification(
                             context,
                             title,
                             text,
                             icon,
                             pendingIntent,
                             "com.quavatix.compliance_channel",
                             false,
                             null
                         ))
    }

    /**
     * This text takes no app-name argument, so it is resolved rather than formatted.
     */
    override fun showAutoStartNotification(context: Context) {
        val title = StringResolver.resolve(R.string.auto_start_notification_title)
        val text = StringResolver.resolve(R.string.auto_start_notification_subtitle)
        val icon = R.drawable.ic_stat_info
        val pendingIntent = createMainActivityIntent(context, "autoStart", 12)
        postNotification(context, 12, buildNotification(
            context,
            title,
            text,
            icon,
            pendingIntent,
            "com.quavatix.compliance_channel",
            false,
            null
        ))
    }

    override fun showBackgroundPowerUsageNotification(context: Context) {
        val title = StringResolver.resolve(R.string.background_power_usage_notification_title)
        val text = StringResolver.resolve(R.string.background_power_usage_notification_subtitle)
        val icon = R.drawable.ic_stat_info
        val pendingIntent =
            createMainActivityIntent(context, "backgroundPowerUsage", 13)
        postNotification(context, 13, buildNotification(
            context,
            title,
            text,
            icon,
            pendingIntent,
            "com.quavatix.compliance_channel",
            false,
            null
        ))
    }


    override fun showBatteryOptimisationNotification(context: Context) {
        val title = StringResolver.resolve(R.string.battery_optimisation_notification_title)
        val text = StringResolver.resolve(R.string.battery_optimisation_notification_subtitle)
        val icon = R.drawable.ic_stat_info
        val pendingIntent = createMainActivityIntent(
            context,
            "batteryOptimisation",
            10
        )
        postNotification(context, 10,
                         buildNotification(
                             context,
                             title,
                             text,
                             icon,
                             pendingIntent,
                             "com.quavatix.compliance_channel",
                             false,
                             null
                         ))
    }

    override fun showInstallCertificateNotification(
        context: Context,
        installationIntent: PendingIntent
    ) {
        val title = StringResolver.resolve(R.string.certificate_notification_title)
        val text = StringResolver.format(
            R.string.certificate_notification_subtitle,
            StringResolver.resolve(R.string.app_name)
        )
        val icon = R.drawable.ic_stat_info
        var pendingIntent: PendingIntent? = installationIntent

        // Below API level 30 the caller-supplied intent is used unchanged; from 30 on it is
        // ignored and a tap opens SaveCertificateActivity.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // Perform a custom installation of our certificate on Android 11 and newer
            val certificateInstallIntent = Intent(context, SaveCertificateActivity::class.java)
            // Request code 0 with no extras and no update flag, so repeated calls get back the
            // same PendingIntent.
            pendingIntent =
                PendingIntent.getActivity(
            context,
            0,
            certificateInstallIntent,
            PendingIntent.FLAG_IMMUTABLE
        ) }

        postNotification(context, 2,
                         buildNotification(
                             context,
                             title,
                             text,
                             icon,
                             pendingIntent,
                             "com.quavatix.compliance_channel",
                             false,
                             null
                         ))
    }

    override fun showLockOnRecentsNotification(context: Context) {
        val title = StringResolver.resolve(R.string.recents_lock_notification_title)
        val text = StringResolver.resolve(R.string.recents_lock_notification_subtitle)
        val icon = R.drawable.ic_stat_info
        val pendingIntent =
            createMainActivityIntent(context, "recentsLock", 11)
        postNotification(context, 11,
                         buildNotification(
                             context,
                             title,
                             text,
                             icon,
                             pendingIntent,
                             "com.quavatix.compliance_channel",
                             false,
                             null
                         ))
    }

    override fun showPleaseOpenAppNotification(context: Context) {
        val title = StringResolver.resolve(R.string.please_open_app_notification_title)
        val text = StringResolver.format(
            R.string.please_open_app_notification_subtitle,
            StringResolver.resolve(R.string.app_name)
        )
        val icon = R.drawable.ic_stat_info
        val pendingIntent =
            createMainActivityIntent(context, "pleaseOpenApp", 8)
        postNotification(context, 8,
                         buildNotification(
                             context,
                             title,
                             text,
                             icon,
                             pendingIntent,
                             "com.quavatix.compliance_channel",
                             false,
                             null
                         ))
    }

    override fun showReportInstalledAppsPermissionNotification(context: Context) {
        val title = StringResolver.resolve(R.string.report_installed_apps_notification_title)
        val text = StringResolver.format(
            R.string.report_installed_apps_notification_subtitle,
            StringResolver.resolve(R.string.app_name)
        )
        val icon = R.drawable.ic_stat_info
        val pendingIntent =
            createMainActivityIntent(context, "reportInstalledAppsPermission", 9)
        postNotification(context, 9,
                         buildNotification(
                             context,
                             title,
                             text,
                             icon,
                             pendingIntent,
                             "com.quavatix.compliance_channel",
                             false,
                             null
                         ))
    }


    override fun showUsageStatsPermissionNotification(context: Context) {
        val title = StringResolver.resolve(R.string.usagestats_notification_title)
        val text = StringResolver.format(
            R.string.usagestats_notification_subtitle,
            StringResolver.resolve(R.string.app_name)
        )
        val icon = R.drawable.ic_stat_info
        val pendingIntent =
            createMainActivityIntent(context, "usagestats", 5)
        postNotification(context, 5,
                         buildNotification(
                             context,
                             title,
                             text,
                             icon,
                             pendingIntent,
                             "com.quavatix.compliance_channel",
                             false,
                             null
                         ))
    }

    override fun showVPNPermissionNotification(
        context: Context,
        permissionIntent: PendingIntent
    ) {
        val title = StringResolver.resolve(R.string.vpn_permission_notification_title)
        val text = StringResolver.resolve(R.string.vpn_permission_notification_subtitle)
        // This is the only prompt with its own icon; the tap action is the caller's intent, passed
        // through as given.
        val icon = R.drawable.ic_activate_vpn_stat
        postNotification(context, 3,
                         buildNotification(
                             context,
                             title,
                             text,
                             icon,
                             permissionIntent,
                             "com.quavatix.compliance_channel",
                             false,
                             null
                         ))

    }

    override fun showVpnFatalErrorNotification(context: Context) {
        val title = StringResolver.resolve(R.string.vpn_fatal_error_notification_title)
        val text = StringResolver.resolve(R.string.vpn_fatal_error_notification_subtitle)
        val icon = R.drawable.ic_stat_info
        // A null intent means this notification has no tap action, and buildNotification skips
        // setContentIntent.
        postNotification(context, 4,
                         buildNotification(
                             context,
                             title,
                             text,
                             icon,
                             null,
                             "com.quavatix.compliance_channel",
                             false,
                             null
                         ))

    }

    /**
     * Must stay distinct from the compliance IDs 2 to 13; otherwise posting one would replace the
     * other.
     */
    override fun getServiceRunningNotificationId(): Int {
        return 1
    }


    /**
     * Shared by every notification in this class: alwaysSilent chooses between the status style
     * and the prompt style, and silentPriority is applied only when non-null.
     */
    protected fun buildNotification(
        context: Context,
        title: String,
        subtitle: String,
        icon: Int,
        intent: PendingIntent?,
        channel: String,
        alwaysSilent: Boolean,
        silentPriority: Int?): Notification {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Channels must exist before posting on Android 8.0 and newer; the shared flag limits
            // creation to once per process until a locale change.
            createNotificationChannels(context)
        }

        val builder = NotificationCompat.Builder(context, channel)
        builder.setContentTitle(title)
        builder.setContentText(subtitle)
        builder.setSmallIcon(icon)
        builder.color = ContextCompat.getColor(context, R.color.notification_icon_colour)
        // Every notification is ongoing, so the user cannot swipe it away; prompts go away only
        // through auto-cancel on tap or a cancel method.
        builder.setOngoing(true)
        silentPriority?.let{
            // Builder priority matters only before Android 8.0; on newer versions the channel
            // importance decides how the notification alerts.
            builder.priority = it
        }

        if (alwaysSilent) {
            // Alert only the first time this notification is displayed
            builder.setOnlyAlertOnce(true)
        }
        else {
            // Alert on every post and dismiss the notification when tapped
            builder.setOnlyAlertOnce(false)
            builder.setAutoCancel(true)
        }
        intent?.let {
            builder.setContentIntent(it)
        }

        return builder.build()
    }

    protected fun createMainActivityIntent(
        context: Context,
        source: String,
        id: Int): PendingIntent {

        // CLEAR_TOP brings an existing MainActivity forward and finishes the activities above it;
        // NEW_TASK is needed because the launch comes from a notification, not from an activity.
        val intent = Intent(context, MainActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        // The source name travels as an extra, for example autoStart for the prompt with ID 12.
        intent.putExtra("source", source)

        // Ensure a unique pending intent per source and id
        intent.action = source + id

        // PendingIntent matching ignores extras, so the action string, such as autoStart12, keeps
        // the prompts apart. FLAG_CANCEL_CURRENT cancels any earlier PendingIntent with the same
        // action, so tapping an older notification that still holds it does nothing.
        return PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_CANCEL_CURRENT)
    }
}
