package com.quavatix.usagemonitorlib.android.ui

import android.app.Activity
import android.content.Intent
import android.app.NotificationManager
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import android.widget.EditText
import android.widget.ListView
import android.widget.RadioButton
import android.widget.Spinner
import android.widget.TextView
import com.quavatix.usagemonitor.android.UMSDK
import com.quavatix.usagemonitor.android.core.SDKFacade
import com.quavatix.usagemonitor.android.localservice.LocalService
import com.quavatix.usagemonitor.android.settings.InternalSettings
import com.quavatix.usagemonitor.android.settings.PassiveSettings
import com.quavatix.usagemonitorlib.android.ui.cards.PrivacyModeActiveCard
import com.quavatix.usagemonitorlib.android.ui.cards.PrivacyModeStartCard
import com.quavatix.usagemonitor.androidui.R
import com.quavatix.usagemonitorlib.android.ui.debug.ConnectToDevActivity
import com.quavatix.usagemonitorlib.android.ui.debug.DebugActivity
import com.quavatix.usagemonitorlib.android.ui.main.AboutActivity
import com.quavatix.usagemonitorlib.android.ui.main.BrowserActivity
import com.quavatix.usagemonitorlib.android.ui.cards.ConfiguredCard
import com.quavatix.usagemonitorlib.android.ui.main.ComplianceActivity
import com.quavatix.usagemonitorlib.android.ui.main.MainActivity
import com.quavatix.usagemonitorlib.android.ui.main.ReportInstalledAppsPermissionActivity
import com.quavatix.usagemonitorlib.android.ui.main.SwipeAwayWarningActivity
import com.quavatix.usagemonitorlib.android.ui.main.MainHelpActivity
import com.quavatix.usagemonitorlib.android.ui.main.SelectUserActivity
import com.quavatix.usagemonitorlib.android.ui.main.SettingsActivity
import com.quavatix.usagemonitorlib.android.ui.main.SupportDataActivity
import com.quavatix.usagemonitorlib.android.ui.main.SupportPasscodeActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/**
 * Screens outside onboarding, each driven through its own buttons and checked against the SDK
 * state it changes.
 */
class OtherScreensTest : AppHarness() {
    private fun text(activity: Activity, id: Int) = activity.findViewById<TextView>(id).text.toString()

    @Test
    fun settingsStartsPrivacyModeForTheChosenTimeAndStopsIt() {
        registerAndAccept()
        val settings = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        // Position 1 is the 30-minute choice. The range 29–30 minutes, 1,740,000 to 1,800,000 ms,
        // allows for time passing before the read.
        settings.findViewById<Spinner>(R.id.SettingsPrivacySpinner).setSelection(1)
        settings.findViewById<View>(R.id.SettingsPrivacyModeOnButton).performClick()
        assertTrue(UMSDK.getRemainingDurationInPrivacyMode() in 29 * 60000L..30 * 60000L)
        assertEquals(View.VISIBLE, settings.findViewById<View>(R.id.SettingsStopPrivacyCard).visibility)
        assertEquals(View.GONE, settings.findViewById<View>(R.id.SettingsStartPrivacyCard).visibility)

        settings.findViewById<View>(R.id.SettingsPrivacyModeOffButton).performClick()
        assertEquals(0L, UMSDK.getRemainingDurationInPrivacyMode())
        assertEquals(View.VISIBLE, settings.findViewById<View>(R.id.SettingsStartPrivacyCard).visibility)
    }

    @Test
    fun theSupportPasscodeClearsAWrongEntryAndOpensTheSupportDataForTheRightOne() {
        PassiveSettings.editor.apply { set("supportPasscode", "2468") }.commit()
        val screen = Robolectric.buildActivity(SupportPasscodeActivity::class.java).setup().get()
        val digits = listOf(R.id.SupportPasscodeEditText1, R.id.SupportPasscodeEditText2, R.id.SupportPasscodeEditText3,
            R.id.SupportPasscodeEditText4).map { screen.findViewById<EditText>(it) }
        "2469".forEachIndexed { i, c -> digits[i].setText(c.toString()) }
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.SupportPasscodeErrorText).visibility)
        // A wrong entry clears every digit field.
        assertTrue(digits.all { it.text.isEmpty() })

        "2468".forEachIndexed { i, c -> digits[i].setText(c.toString()) }
        assertEquals(SupportDataActivity::class.java.name, shadowOf(screen).nextStartedActivity.component!!.className)
    }

    @Test
    fun connectToDevSwitchesToAServerGroupTheSettingsKnow() {
        val screen = Robolectric.buildActivity(ConnectToDevActivity::class.java).setup().get()
        screen.findViewById<RadioButton>(R.id.mainServerDevRadioButton).isChecked = true
        screen.findViewById<View>(R.id.okButton).performClick()
        assertEquals(Activity.RESULT_OK, shadowOf(screen).resultCode)
        // The dev group rewrites the registration URL among the server settings.
        assertEquals("https://api-dev.devzone.example/v1/registration", PassiveSettings.getString("urlRegistration"))
    }

    @Test
    fun aboutShowsWhoTheDeviceIsRegisteredTo() {
        registerAndAccept()
        PassiveSettings.editor.apply { set("aboutPageShowPanelistId", true) }.commit()
        val about = Robolectric.buildActivity(AboutActivity::class.java).setup().get()
        // Runs posted work so the registration details are filled in before they are read.
        android.os.Looper.getMainLooper().let { shadowOf(it).idle() }
        assertEquals(about.getString(R.string.app_status_registered, "Ann Example"), text(about, R.id.registeredToText))
        assertEquals(about.getString(R.string.app_status_panelist_id, PassiveSettings.getString("panelistId")), text(about, R.id.panelistIdText))
    }

    /** The main screen of an onboarded app that offers privacy mode, after [button] of its start card is pressed. */
    private fun pressPrivacyStartCard(button: Int): MainActivity {
        registerOnboarded()
        PassiveSettings.editor.apply { set("showStartPrivacyModeCard", true) }.commit()
        val main = launchMain()
        cardView(main, PrivacyModeStartCard::class.java).findViewById<View>(button).performClick()
        return main
    }

    @Test
    fun theMainScreenPausesMonitoringFromItsCardAndUploadsFromItsMenu() {
        // The body button starts the card's default duration of 15 minutes, checked as 14–15
        // minutes.
        val main = pressPrivacyStartCard(R.id.BodyButton)
        assertTrue(UMSDK.getRemainingDurationInPrivacyMode() in 14 * 60000L..15 * 60000L)
        assertTrue(cards(main).any { it is PrivacyModeActiveCard })

        cardView(main, PrivacyModeActiveCard::class.java).findViewById<View>(R.id.DisablePrivacyModeButton).performClick()
        assertEquals(0L, UMSDK.getRemainingDurationInPrivacyMode())

        // monitoring runs in the local service that the start asked for
        val service = generateSequence { shadowOf(main.application).nextStartedService }.last()
        Robolectric.buildService(LocalService::class.java, service).create().startCommand(0, 1)
        shadowOf(main).clickMenuItem(R.id.main_menu_upload_item)
        // Uploading writes a file into the uploads directory.
        waitFor { uploads.listFiles()!!.any { it.name.startsWith("dgp-upload") } }
        // the progress dialog goes after a second
        Thread.sleep(1500)
        waitFor { main.supportFragmentManager.findFragmentByTag("force_upload_progress_dialog") == null }
    }

    @Test
    fun theSharedUserScreenListsTheUsersAndSetsTheOneActive() {
        registerAndAccept()
        val screen = Robolectric.buildActivity(SelectUserActivity::class.java).setup().get()
        val list = screen.findViewById<ListView>(R.id.userListView)
        val names = (0 until list.adapter.count).map { list.adapter.getItem(it).toString() }
        // The list shows the same users, in the same order, as getUsers(true, true).
        assertEquals(SDKFacade.getUsers(true, true).map { it.username }, names)
        val guest = names.indexOf("Guest")
        list.performItemClick(list.adapter.getView(guest, null, list), guest, guest.toLong())
        assertEquals("Guest", SDKFacade.getSingleActiveUser()!!.username)
        assertTrue(screen.isFinishing)
    }

    @Test
    fun theHelpScreenHandsOnCallEmailAndLinkAndHidesWhatItLacks() {
        PassiveSettings.editor.apply {
            set("supportPhoneNumber", "+44 20 7946 0000")
            set("supportEmail", "help@panel.example")
            set("supportUrl", "")
        }.commit()
        val help = Robolectric.buildActivity(MainHelpActivity::class.java).setup().get()
        help.findViewById<View>(R.id.MainHelpCallButton).performClick()
        assertEquals(Intent.ACTION_DIAL, shadowOf(help).nextStartedActivity.action)
        help.findViewById<View>(R.id.MainHelpEmailButton).performClick()
        assertEquals(listOf("help@panel.example"), shadowOf(help).nextStartedActivity.getStringArrayExtra(Intent.EXTRA_EMAIL)!!.toList())
        assertEquals(View.GONE, help.findViewById<View>(R.id.MainHelpUrlButton).visibility)
    }

    @Test
    fun theDebugScreenDeactivatesAndActivatesTheSdk() {
        val debug = Robolectric.buildActivity(DebugActivity::class.java).setup().get()
        shadowOf(debug).clickMenuItem(android.R.id.selectTextMode)
        assertFalse(UMSDK.isSDKActivated())
        // The same menu item toggles activation, so two presses restore it.
        shadowOf(debug).clickMenuItem(android.R.id.selectTextMode)
        assertTrue(UMSDK.isSDKActivated())
    }

    @Test
    fun supportDataMailsItsReportRunsTheServerDiagnosticsAndOpensCompliance() {
        registerAndAccept()
        val screen = Robolectric.buildActivity(SupportDataActivity::class.java).setup().get()
        assertEquals("1.0", text(screen, R.id.SupportDataAppVersion))
        assertEquals("7", text(screen, R.id.SupportDataPassiveSettingsRevision))
        screen.findViewById<View>(R.id.SettingsDataSendDataButton).performClick()
        val email = shadowOf(screen).nextStartedActivity
        assertEquals(listOf("support@panel.example"), email.getStringArrayExtra(Intent.EXTRA_EMAIL)!!.toList())
        assertTrue(email.getStringExtra(Intent.EXTRA_TEXT)!!.contains("Panelist id: P-1001"))

        screen.findViewById<View>(R.id.ServerDiagnosticTests).performClick()
        // Reads "null" until an alert is showing, so the wait below cannot pass early.
        fun result() = (ShadowDialog.getLatestDialog() as? AlertDialog)?.findViewById<TextView>(android.R.id.message)?.text.toString()
        // Either outcome counts as finished; only the end of the run is checked, not the server's
        // state.
        waitFor { result() == screen.getString(R.string.server_diagnostics_no_issues) ||
            result().startsWith(screen.getString(R.string.server_diagnostics_result_text)) }
        assertEquals(null, screen.supportFragmentManager.findFragmentByTag("server_diagnostics_progress"))

        screen.findViewById<View>(R.id.ComplianceDataButton).performClick()
        val compliance = shadowOf(screen).nextStartedActivity
        assertEquals(ComplianceActivity::class.java.name, compliance.component!!.className)
        // Compliance opens and stays open rather than finishing at once.
        assertFalse(Robolectric.buildActivity(ComplianceActivity::class.java, compliance).setup().get().isFinishing)
    }

    @Test
    fun theLanguagePickedInSettingsIsTheOneTheScreensShow() {
        registerAndAccept()
        PassiveSettings.editor.apply {
            set("userSelectableLanguages", """[{"languageCode": "en", "displayString": "English"}, {"languageCode": "de", "displayString": "Deutsch"}]""")
        }.commit()
        val controller = Robolectric.buildActivity(SettingsActivity::class.java).setup()
        assertEquals("Settings", controller.get().title.toString())
        controller.get().findViewById<View>(R.id.UserSelectableLanguageButton).performClick()
        shadowOf(android.os.Looper.getMainLooper()).idle()
        // the device rotates while the languages are offered
        val settings = controller.recreate().get()
        shadowOf(android.os.Looper.getMainLooper()).idle()
        val dialog = (settings.supportFragmentManager.findFragmentByTag("LANGUAGE_DIALOG") as DialogFragment).dialog!!
        // Walks the dialog's views one level at a time until a level has no children, then takes
        // the first list.
        val languages = generateSequence(listOf(dialog.window!!.decorView)) { views ->
            views.flatMap { v -> if (v is ViewGroup) (0 until v.childCount).map { v.getChildAt(it) } else emptyList() }.ifEmpty { null }
        }.flatten().filterIsInstance<ListView>().first()
        languages.performItemClick(languages.adapter.getView(1, null, languages), 1, 1L)
        // A freshly built screen uses the chosen language.
        assertEquals("Einstellungen", Robolectric.buildActivity(SettingsActivity::class.java).setup().get().title.toString())
    }

    @Test
    fun notificationsOpenTheMainScreenWhichRunsTheirAction() {
        registerOnboarded()
        PassiveSettings.editor.apply { set("browserLauncherUrl", "https://panel.example/my-data") }.commit()
        val app = RuntimeEnvironment.getApplication()
        deviceHas(Intent.ACTION_VIEW, Uri.parse("https://panel.example/my-data"))
        val notifications = app.getSystemService(NotificationManager::class.java)
        fun opened(post: () -> Unit): MainActivity {
            post()
            // Opens main with the content intent of the newest notification, as tapping it would.
            val intent = shadowOf(shadowOf(notifications).allNotifications.last().contentIntent).savedIntent
            return Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
        }
        val browser = opened { SDKFacade.getNotificationProviderEx()!!.showOpenBrowserNotification(app) }
        assertEquals("https://panel.example/my-data", shadowOf(browser).nextStartedActivity.dataString)

        // the app-review source asks first, then hands on to the Play review flow
        val review = Robolectric.buildActivity(MainActivity::class.java,
            Intent(app, MainActivity::class.java).putExtra("source", "appReview")).setup().get()
        val ask = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals(review.getString(R.string.app_review_message, review.getString(R.string.app_name)),
            ask.findViewById<TextView>(android.R.id.message)!!.text.toString())
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertTrue(InternalSettings.getBoolean("playStoreReviewPosted"))
    }

    @Test
    fun theStartCardsDurationSheetStartsPrivacyModeForThePickedTime() {
        val main = pressPrivacyStartCard(R.id.MainButton)
        shadowOf(android.os.Looper.getMainLooper()).idle()
        val sheet = main.supportFragmentManager.findFragmentByTag("PrivacyModeBottomSheet") as DialogFragment
        val durations = sheet.requireView().findViewById<RecyclerView>(R.id.duration_item)
        // Without a measure and layout pass the RecyclerView has no children, and getChildAt
        // returns null.
        durations.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY))
        durations.layout(0, 0, 1000, 2000)
        // Item 1 is the 30-minute duration.
        durations.getChildAt(1).performClick()
        assertTrue(UMSDK.getRemainingDurationInPrivacyMode() in 29 * 60000L..30 * 60000L)
        shadowOf(android.os.Looper.getMainLooper()).idle()
        // Choosing a duration dismisses the sheet.
        assertEquals(null, main.supportFragmentManager.findFragmentByTag("PrivacyModeBottomSheet"))
    }

    @Test
    fun theBottomNavigationShowsOnlyWhatTheSettingsAllow() {
        registerOnboarded()
        PassiveSettings.editor.apply {
            set("helpEnabled", false)
            set("privacyModeEnabled", false)
            set("disableReRegistration", true)
        }.commit()
        val menu = launchMain().findViewById<com.google.android.material.bottomnavigation.BottomNavigationView>(R.id.bottomNavigation).menu
        // FAQ stays visible whatever these settings say.
        assertTrue(menu.findItem(R.id.nav_menu_faq).isVisible)
        assertFalse(menu.findItem(R.id.nav_menu_help).isVisible)
        // Settings hides only when privacy mode and re-registration are both unavailable.
        // Re-enabling re-registration alone brings it back.
        assertFalse(menu.findItem(R.id.nav_menu_settings).isVisible)

        PassiveSettings.editor.apply { set("helpEnabled", true); set("disableReRegistration", false) }.commit()
        val again = launchMain().findViewById<com.google.android.material.bottomnavigation.BottomNavigationView>(R.id.bottomNavigation)
        assertTrue(again.menu.findItem(R.id.nav_menu_help).isVisible)
        assertTrue(again.menu.findItem(R.id.nav_menu_settings).isVisible)
        again.selectedItemId = R.id.nav_menu_help
        assertEquals(MainHelpActivity::class.java.name, shadowOf(again.context as Activity).nextStartedActivity.component!!.className)
    }

    @Test
    fun theInstalledAppsNotificationAsksAndOnlyAnAgreementGrants() {
        registerOnboarded()
        PassiveSettings.editor.apply { set("androidAppReportInstalledApps", true); set("enableMonitor_app", true) }.commit()
        val app = RuntimeEnvironment.getApplication()
        fun ask(): Activity {
            val main = Robolectric.buildActivity(MainActivity::class.java,
                Intent(app, MainActivity::class.java).putExtra("source", "reportInstalledAppsPermission")).setup().get()
            val screen = shadowOf(main).nextStartedActivity
            assertEquals(ReportInstalledAppsPermissionActivity::class.java.name, screen.component!!.className)
            return Robolectric.buildActivity(ReportInstalledAppsPermissionActivity::class.java, screen).setup().get()
        }
        val declined = ask()
        declined.findViewById<View>(R.id.skipButton).performClick()
        // Skip returns 1 and leaves the permission required.
        assertEquals(1, shadowOf(declined).resultCode)
        assertEquals(UMSDK.PermissionStatus.PERMISSION_REQUIRED, SDKFacade.getReportInstalledAppsPermissionStatus())

        val agreed = ask()
        agreed.findViewById<View>(R.id.nextButton).performClick()
        // Only Next, returning 2, grants it.
        assertEquals(2, shadowOf(agreed).resultCode)
        assertEquals(UMSDK.PermissionStatus.PERMISSION_GRANTED, SDKFacade.getReportInstalledAppsPermissionStatus())
    }

    @Test
    fun swipingTheAppAwayWarnsWhereTheDeviceNeedsItAndCloseReturnsToTheApp() {
        registerAndAccept()
        // Forces the warning whatever the device.
        InternalSettings.editor.apply { set("testShowSwipeAwayWarning", true) }.commit()
        val app = RuntimeEnvironment.getApplication()
        // A null task stands in for the app being swiped out of recents.
        Robolectric.buildService(LocalService::class.java).create().get().onTaskRemoved(null)
        val warning = shadowOf(app).nextStartedActivity
        assertEquals(SwipeAwayWarningActivity::class.java.name, warning.component!!.className)
        val screen = Robolectric.buildActivity(SwipeAwayWarningActivity::class.java, warning).setup().get()
        screen.findViewById<View>(R.id.closeButton).performClick()
        assertEquals(MainActivity::class.java.name, shadowOf(screen).nextStartedActivity.component!!.className)
        assertTrue(screen.isFinishing)
    }

    @Test
    fun theAllWellCardsViewDataOpensTheDashboardInTheBrowserScreen() {
        registerOnboarded()
        PassiveSettings.editor.apply { set("dashboardUrl", server.baseUrl() + "/files/faq.html") }.commit()
        // With every permission granted, the all-well card is the one shown.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(*UMSDK.getAndroidPermissionsForMonitoring())
        val main = launchMain()
        pressCard(main, ConfiguredCard::class.java)
        // The dashboard opens in the in-app browser screen, with the view-data title.
        val browser = shadowOf(main).nextStartedActivityForResult.intent
        assertEquals(BrowserActivity::class.java.name, browser.component!!.className)
        assertEquals(PassiveSettings.getString("dashboardUrl"), browser.getStringExtra("url"))
        assertEquals(main.getString(R.string.view_my_data), browser.getStringExtra("title"))
    }
}
