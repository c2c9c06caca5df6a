package com.quavatix.usagemonitorlib.android.ui

import android.app.Activity
import android.app.NotificationManager
import android.content.Intent
import android.content.pm.PackageInfo
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.webkit.WebView
import android.widget.Button
import android.widget.CheckBox
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.quavatix.accountmeter.sdk.external.AccountMeterFacade
import com.quavatix.accountmeter.sdk.external.ConnectionStatus
import com.quavatix.accountmeter.sdk.internal.data.SyncTrigger
import com.quavatix.accountmeter.sdk.internal.serviceprocessors.ServiceProcessor
import com.quavatix.accountmeter.sdk.internal.serviceprocessors.WebViewBridge
import com.quavatix.accountmeter.sdk.internal.strings.AppStringLookup
import com.quavatix.accountmeter.sdk.internal.data.AccountMeterDatabase
import com.quavatix.accountmeter.sdk.internal.settings.AccountMeterSettings
import com.quavatix.accountmeter.sdk.internal.state.AccountMeterState
import com.quavatix.usagemonitor.android.settings.InternalSettings
import com.quavatix.usagemonitor.androidui.R
import com.quavatix.usagemonitorlib.android.ui.accountmeter.AccountMeterEventHandler
import com.quavatix.usagemonitorlib.android.ui.accountmeter.AddServiceActivity
import com.quavatix.usagemonitorlib.android.ui.accountmeter.ServiceDetailsActivity
import com.quavatix.usagemonitorlib.android.ui.accountmeter.ServiceViewModel
import com.quavatix.usagemonitorlib.android.ui.accountmeter.WebViewActivity
import com.quavatix.usagemonitorlib.android.ui.main.MainActivity
import com.quavatix.usagemonitorlib.android.ui.cards.AccountMeterCard
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowToast
import org.robolectric.Shadows.shadowOf
import java.io.File

class AccountMeterUiTest : AppHarness() {
    /** The account meter as a fresh install has it: no client, no services (the last test's database is left to it). */
    @Before
    fun freshAccountMeter() {
        // Clearing the cached database makes startSdk below open a new one, so services and
        // profiles stored by an earlier test do not carry over.
        AccountMeterDatabase.instance = null
        // Two settings objects are named InternalSettings; the account meter's own is written out
        // in full so that it is not confused with the imported app one.
        listOf(AccountMeterSettings, com.quavatix.accountmeter.sdk.internal.settings.InternalSettings,
            com.quavatix.accountmeter.sdk.internal.settings.DiagnosticSettings).forEach { it.resetAll() }
        // Started only after the reset, so the SDK reads default settings.
        AccountMeterFacade.startSdk(AccountMeterEventHandler())
        // Inserts the key right after the first opening brace, so settings.json must begin as a
        // JSON object. This runs after AppHarness has copied the server data, because JUnit runs a
        // superclass's @Before methods first.
        File(data, "settings.json").let { it.writeText(it.readText().replaceFirst("{", "{\n  \"enableAccountMeter\": true,")) }
    }

    /**
     * Valid only once startSdk has set the database; before that the !! throws.
     */
    private val database get() = AccountMeterState.database!!

    @Test
    fun theCardSignsTheAccountMeterInAndOpensAddService() {
        registerOnboarded()
        val main = launchMain()
        pressCard(main, AccountMeterCard::class.java)
        // Pressing the card signs in in the background; the client id shows the sign-in has
        // finished before the started screen is checked.
        waitFor { AccountMeterFacade.hasClientId() }
        // peek leaves the intent queued, so the next line can still take it.
        waitFor { shadowOf(main).peekNextStartedActivity() != null }
        assertEquals(AddServiceActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
        assertTrue(AccountMeterFacade.isPeriodicSyncScheduled())
        // the services of the server's manifest come in with the sign-in and show on the card
        waitFor { runBlocking { database.getServiceDao().getServiceById("netflix") } != null }
        val rows = cardView(main, AccountMeterCard::class.java).findViewById<RecyclerView>(R.id.ServiceRecyclerView)
        // One row for the one service that the sign-in stored.
        waitFor { rows.adapter!!.itemCount == 1 }
        // on a normal install the row keeps its sync tools, progress bar among them, out of sight
        val row = laidOut(rows).getChildAt(0)
        // Checking the progress bar alone is not enough: it can be VISIBLE inside a hidden
        // container, so every parent is checked too.
        assertFalse(seen(row.findViewById(R.id.progressBar), row))
    }

    /** Whether [view] shows in [root], as the user sees it: it and each parent up to [root] visible. */
    private fun seen(view: View, root: View): Boolean = view.visibility == View.VISIBLE && (view === root || seen(view.parent as View, root))

    /** Signs the account meter in as the card's button does, and waits for the services of the server's manifest. */
    private fun signIn() {
        // Set only by the success callback. A failed sign-in ignores its callback and shows up
        // only as waitFor's timeout.
        var signedIn = false
        AccountMeterFacade.signInWithUsername("ann@example.com", { signedIn = true }, { })
        waitFor { signedIn && runBlocking { database.getServiceDao().getServiceById("netflix") } != null }
    }

    private fun setStatus(status: ConnectionStatus) = runBlocking {
        // Reads the stored row, changes its status and writes it back, so its other fields keep
        // their stored values; the row must exist or the !! throws.
        database.getServiceDao().updateService(database.getServiceDao().getServiceById("netflix")!!.apply { this.status = status })
    }

    /** Signs in with the service connected, on a device that has the dev-server app, which turns on the dev tools. */
    private fun connectOnTheDevServer() {
        signIn()
        setStatus(ConnectionStatus.CONNECTED)
        shadowOf(RuntimeEnvironment.getApplication().packageManager).installPackage(PackageInfo().apply { packageName = "com.quavatix.connecttodevserver" })
    }

    /** [list] laid out on a 1000-pixel square, so that it has its rows' views. */
    private fun laidOut(list: RecyclerView): RecyclerView = list.apply {
        // A RecyclerView creates no row views until it is measured and laid out, so getChildAt
        // would return null without these two calls.
        measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY))
        layout(0, 0, 1000, 1000)
    }

    private fun rows(screen: Activity): RecyclerView = screen.findViewById<RecyclerView>(R.id.addServiceRecycleView).also {
        // Two rows: the "Select all" row plus one row per service.
        waitFor { it.adapter!!.itemCount == 2 }
        laidOut(it)
    }

    @Test
    fun addServiceStoresTheChosenServicesAndDisconnectsAConnectedOneThatIsDeselected() {
        registerAndAccept()
        signIn()
        val screen = Robolectric.buildActivity(AddServiceActivity::class.java).setup().get()
        val list = rows(screen)
        assertEquals(listOf("Select all", "Netflix"), (0..1).map { list.getChildAt(it).findViewById<TextView>(R.id.addServiceNameTextView).text.toString() })
        // Row 0 is "Select all"; clicking it selects the single service.
        list.getChildAt(0).performClick()
        screen.findViewById<View>(R.id.continue_button).performClick()
        assertEquals(listOf("netflix"), AccountMeterFacade.getSelectedServiceIds())
        assertTrue(screen.isFinishing)

        // Connected, so deselecting the service must disconnect it rather than just drop it.
        setStatus(ConnectionStatus.CONNECTED)
        val again = Robolectric.buildActivity(AddServiceActivity::class.java).setup().get()
        val netflix = rows(again).getChildAt(1)
        assertTrue(netflix.findViewById<CheckBox>(R.id.addServiceCheckBox).isChecked)
        // Clicking the checked row unchecks it.
        netflix.performClick()
        again.findViewById<View>(R.id.continue_button).performClick()
        assertEquals(emptyList<String>(), AccountMeterFacade.getSelectedServiceIds())
        val disconnect = shadowOf(again).nextStartedActivity
        assertEquals(WebViewActivity::class.java.name, disconnect.component!!.className)
        assertEquals("disconnect", disconnect.getStringExtra("service_processor_mode"))
        // The screen stays open while the web view disconnects the service.
        assertFalse(again.isFinishing)
        // the list comes again while the service is still connected, as when a sync attempt is recorded meanwhile
        val services = services(again)
        // Any change to the row sends the list out again. The status is still connected, so the
        // screen must not finish on this emission.
        runBlocking { database.getServiceDao().updateService(database.getServiceDao().getServiceById("netflix")!!.apply { virtualTimeOfLastSyncAttempt = 5 }) }
        waitFor { services.value!!.single().lastSyncAttemptTime == 5L }
        // the screen closes once the web view has disconnected the service
        setStatus(ConnectionStatus.NOT_CONNECTED)
        // Only the NOT_CONNECTED status lets the screen close.
        waitFor { again.isFinishing }
    }

    /** The services that [screen] observes, from its own view model. */
    private fun services(screen: androidx.activity.ComponentActivity) =
        ViewModelProvider(screen, ServiceViewModel.Factory())[ServiceViewModel::class.java].services

    private fun detailsScreen() = Robolectric.buildActivity(ServiceDetailsActivity::class.java,
        Intent().putExtra("service_id", "netflix")).setup()

    private fun details() = detailsScreen().get()

    @Test
    fun serviceDetailsConnectsThroughTheWebViewOffersBatterySettingsAndRemovesTheService() {
        registerAndAccept()
        signIn()
        AccountMeterFacade.setSelectedServiceIds(arrayListOf("netflix"))
        // left and come back to twice, the screen still observes the services once
        val left = detailsScreen()
        // Each cycle passes through onStart and onResume again; an observer added there on every
        // pass would be counted more than once.
        repeat(2) { left.pause().stop().restart().start().resume() }
        // Reads the private observer map of LiveData by reflection; its size is the number of
        // registered observers.
        val observers = LiveData::class.java.getDeclaredField("mObservers").apply { isAccessible = true }.get(services(left.get()))
        assertEquals(1, observers.javaClass.getMethod("size").invoke(observers))
        val screen = details()
        waitFor { screen.findViewById<View>(R.id.connect_button).visibility == View.VISIBLE }
        assertEquals("Netflix", screen.findViewById<TextView>(R.id.serviceName).text.toString())
        screen.findViewById<View>(R.id.connect_button).performClick()
        // Started for a result, so that receiveResult below can answer it.
        val connect = shadowOf(screen).nextStartedActivityForResult
        assertEquals("connect", connect.intent.getStringExtra("service_processor_mode"))
        // connected (result 1): a dialog offers the battery-optimisation settings
        shadowOf(screen).receiveResult(connect.intent, 1, null)
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // Runs the work the click left queued on the main looper before the started activity is
        // checked.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS, shadowOf(screen).nextStartedActivity.action)
        assertTrue(screen.isFinishing)

        // removing a connected service deselects it and disconnects it, then the screen closes
        setStatus(ConnectionStatus.CONNECTED)
        val connected = details()
        waitFor { connected.findViewById<View>(R.id.disconnect_button).visibility == View.VISIBLE }
        connected.findViewById<View>(R.id.remove_button).performClick()
        assertEquals(emptyList<String>(), AccountMeterFacade.getSelectedServiceIds())
        val disconnect = shadowOf(connected).nextStartedActivityForResult
        assertEquals("disconnect", disconnect.intent.getStringExtra("service_processor_mode"))
        assertFalse(connected.isFinishing)
        // Result 2 is the disconnected outcome; the screen finishes only after receiving it.
        shadowOf(connected).receiveResult(disconnect.intent, 2, null)
        assertTrue(connected.isFinishing)
    }

    @Test
    fun aDeepSyncOfAConnectedServiceIsOfferedOnTheDevServerAndToldWhenDone() {
        registerAndAccept()
        connectOnTheDevServer()
        val screen = details()
        val deepSync = screen.findViewById<View>(R.id.deep_sync_button)
        waitFor { deepSync.visibility == View.VISIBLE }
        deepSync.performClick()
        assertEquals("Deep sync of Netflix requested", ShadowToast.getTextOfLatestToast())
        // Robolectric has no network: the sync ends at once with a connectivity issue
        waitFor { ShadowToast.getTextOfLatestToast() == "Deep sync of Netflix complete" }
        assertEquals(ConnectionStatus.CONNECTIVITY_ISSUE, runBlocking { database.getServiceDao().getServiceById("netflix") }!!.status)
    }

    private fun webView(mode: String) = Robolectric.buildActivity(WebViewActivity::class.java,
        Intent().putExtra("service_id", "netflix").putExtra("service_processor_mode", mode)).setup().get()

    /**
     * The page script reaches native code through the interface registered as "nativeInterface";
     * fetching it lets the test call in as the script would.
     */
    private fun bridge(screen: Activity) =
        shadowOf(screen.findViewById<WebView>(R.id.webView)).getJavascriptInterface("nativeInterface") as WebViewBridge

    @Test
    fun theWebViewShowsWhatThePageScriptSetsAndContinueConnectsTheProfile() {
        registerAndAccept()
        signIn()
        val screen = webView("connect")
        assertEquals("Netflix", screen.title)
        val script = bridge(screen)
        script.setStatusMessage("account_meter_signing_in")
        // The bridge's calls change the views only once the main looper runs.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(AppStringLookup.getAppString("account_meter_signing_in"), screen.findViewById<TextView>(R.id.statusText).text.toString())
        script.showBanner("account_meter_wrong_password")
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.banner).visibility)
        script.hideBanner()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(View.GONE, screen.findViewById<View>(R.id.banner).visibility)

        val continueButton = screen.findViewById<Button>(R.id.continueButton)
        assertEquals(View.INVISIBLE, continueButton.visibility)
        script.setCurrentProfile("Ann", "a1")
        // The button shows only after both the profile and the DONE_CONNECTING state have been
        // set.
        script.setState("DONE_CONNECTING")
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("Continue as Ann", continueButton.text.toString())
        continueButton.performClick()
        // Continue opens the main screen at once, while result 1 is set later, hence the waitFor.
        assertEquals(MainActivity::class.java.name, shadowOf(screen).nextStartedActivity.component!!.className)
        waitFor { shadowOf(screen).resultCode == 1 }
        assertEquals(ConnectionStatus.CONNECTED, runBlocking { database.getServiceDao().getServiceById("netflix") }!!.status)
        assertEquals(listOf("Ann"), runBlocking { database.getProfileDao().getByServiceId("netflix") }.map { it.profileName })
    }

    @Test
    fun severalProfilesArePickedFromAListAndOnlyThoseAreStored() {
        registerAndAccept()
        signIn()
        val screen = webView("connect")
        bridge(screen).sendProfileList("""[{"profileName": "Ann", "profileId": "a1"}, {"profileName": "Kids", "profileId": "k2"}]""")
        shadowOf(Looper.getMainLooper()).idle()
        val picker = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals(2, picker.listView.adapter.count)
        // Position 1 with id 1 picks the second profile in the list.
        picker.listView.performItemClick(picker.listView.adapter.getView(1, null, picker.listView), 1, 1L)
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val continueButton = screen.findViewById<Button>(R.id.continueButton)
        assertEquals(View.VISIBLE, continueButton.visibility)
        continueButton.performClick()
        waitFor { shadowOf(screen).resultCode == 1 }
        // Only the picked profile is stored, not the whole list that was sent.
        assertEquals(listOf("Kids"), runBlocking { database.getProfileDao().getByServiceId("netflix") }.map { it.profileName })
    }

    @Test
    fun aServiceNeedingReconnectionIsNotifiedAndPromptedOnTheCard() {
        registerOnboarded()
        signIn()
        setStatus(ConnectionStatus.CONNECTED)
        // Each call launches a new main screen, so the card reflects the status stored at that
        // moment.
        fun prompted(): Boolean {
            val card = cardView(launchMain(), AccountMeterCard::class.java)
            waitFor { card.findViewById<RecyclerView>(R.id.ServiceRecyclerView).adapter!!.itemCount == 1 }
            return seen(card.findViewById(R.id.PromptText), card)
        }
        assertFalse(prompted())
        // online, a sync opens the service's page, whose script reports that its sign-in has lapsed
        val cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)
        // Gives the active network internet capability; without it the sync ends at once with a
        // connectivity issue, as in the dev-server tests.
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, ShadowNetworkCapabilities.newInstance().also {
            shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        })
        val processor = ServiceProcessor("netflix", AccountMeterState.applicationScope, database)
        processor.startSync(SyncTrigger.Manual, false, false)
        // A bridge on a plain WebView, not the screen's, hands the script's result straight to
        // this processor.
        WebViewBridge(processor, WebView(RuntimeEnvironment.getApplication())).setSyncStatus("NeedsReconnection", "signed out")
        waitFor { runBlocking { database.getServiceDao().getServiceById("netflix") }!!.status == ConnectionStatus.REQUIRES_RECONNECTION }
        val notifications = RuntimeEnvironment.getApplication().getSystemService(NotificationManager::class.java)
        waitFor { shadowOf(notifications).allNotifications.isNotEmpty() }
        // savedIntent is the intent that the notification's PendingIntent opens.
        val open = shadowOf(shadowOf(notifications).allNotifications.last().contentIntent).savedIntent
        assertEquals("accountMeterReconnectionRequired", open.getStringExtra("source"))

        assertTrue(prompted())
    }

    @Test
    fun theDevServersMenuSyncsEveryConnectedService() {
        registerOnboarded()
        connectOnTheDevServer()
        val main = launchMain()
        shadowOf(main).clickMenuItem(R.id.main_menu_sync_all_services)
        // Robolectric has no network: the sync ends at once with a connectivity issue
        waitFor { runBlocking { database.getServiceDao().getServiceById("netflix") }!!.status == ConnectionStatus.CONNECTIVITY_ISSUE }
    }
}
