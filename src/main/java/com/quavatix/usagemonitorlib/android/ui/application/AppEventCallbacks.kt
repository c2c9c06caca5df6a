package com.quavatix.usagemonitorlib.android.ui.application

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import com.quavatix.usagemonitor.android.UMNotificationProviderEx
import com.quavatix.usagemonitor.androidui.R
import com.quavatix.usagemonitorlib.android.ui.main.SelectUserActivity
import com.quavatix.usagemonitorlib.android.ui.utils.StringResolver

/** The notifications and event callbacks that the app hands the SDKs at its start. */
class AppEventCallbacks : AppNotificationProvider(), UMNotificationProviderEx {

    public override fun onLocaleChanged(context: Context) = super.onLocaleChanged(context)

    override fun showSelectUserNotification(context: Context) {
        val intent = Intent(context, SelectUserActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        val pendingIntent = PendingIntent.getActivity(context, SELECT_USER_ID, intent, PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT)
        post(context, SELECT_USER_ID, StringResolver.resolve(R.string.shared_user_activity_title_string), pendingIntent)
    }

    override fun cancelSelectUserNotification(context: Context) = cancelNotification(context, SELECT_USER_ID)

    override fun showBrowserLaunchNotification(context: Context) =
        post(context, BROWSER_LAUNCH_ID, StringResolver.resolve(R.string.view_my_data), createMainActivityIntent(context, "openBrowser", BROWSER_LAUNCH_ID))

    override fun cancelBrowserLaunchNotification(context: Context) = cancelNotification(context, BROWSER_LAUNCH_ID)

    override fun showOpenBrowserNotification(context: Context) =
        post(context, OPEN_BROWSER_ID, StringResolver.resolve(R.string.view_my_data), createMainActivityIntent(context, "openBrowser", OPEN_BROWSER_ID))

    override fun cancelOpenBrowserNotification(context: Context) = cancelNotification(context, OPEN_BROWSER_ID)

    /** Changed legal documents: the notification opens the main screen, whose start runs the licence flow again. */
    override fun showLegalDocumentsUpdateNotification(context: Context) = post(context, LEGAL_DOCUMENTS_ID,
        StringResolver.resolve(R.string.app_status_licence_update_subtitle), createMainActivityIntent(context, "pleaseOpenApp", LEGAL_DOCUMENTS_ID))

    override fun cancelLegalDocumentsUpdateNotification(context: Context) = cancelNotification(context, LEGAL_DOCUMENTS_ID)

    override fun cancelAppReviewNotification(context: Context) = cancelNotification(context, APP_REVIEW_ID)

    /** A connected service must be connected again: the notification opens the main screen. */
    fun handleReconnectionRequired(context: Context) = post(context, RECONNECTION_ID, StringResolver.resolve(R.string.not_connected_label),
        createMainActivityIntent(context, "accountMeterReconnectionRequired", RECONNECTION_ID))

    fun handleServiceStatusChanged(context: Context) = cancelNotification(context, RECONNECTION_ID)

    private fun post(context: Context, id: Int, title: String, intent: PendingIntent) {
        postNotification(context, id, buildNotification(context, title, StringResolver.resolve(R.string.app_name),
            R.drawable.ic_stat_info, intent, "com.quavatix.main_channel", false, null))
    }

    private companion object {
        const val SELECT_USER_ID = 14
        const val BROWSER_LAUNCH_ID = 15
        const val OPEN_BROWSER_ID = 16
        const val LEGAL_DOCUMENTS_ID = 17
        const val APP_REVIEW_ID = 18
        const val RECONNECTION_ID = 19
    }
}
