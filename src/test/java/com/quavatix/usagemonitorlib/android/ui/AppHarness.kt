package com.quavatix.usagemonitorlib.android.ui

import android.app.Activity
import android.app.Application
import android.os.Bundle
import androidx.test.platform.app.InstrumentationRegistry
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.ListView
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.quavatix.usagemonitor.android.UMSDK
import com.quavatix.usagemonitor.android.core.SDKFacade
import com.quavatix.usagemonitor.android.settings.DiagnosticSettings
import com.quavatix.usagemonitor.android.settings.InternalSettings
import com.quavatix.usagemonitor.android.settings.LegalDocumentSettings
import com.quavatix.usagemonitor.android.settings.PassiveSettings
import com.quavatix.usagemonitor.android.settings.PermissionDeniedSettings
import com.quavatix.usagemonitor.androidui.R
import com.quavatix.usagemonitorlib.android.ui.cards.*
import com.quavatix.usagemonitorlib.android.ui.main.*
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import panelserver.PanelServer
import java.io.File
import java.nio.file.Files

/** A fresh install of the app for each test, with its server URLs pointed at the stand-in server of stubs/. */
@RunWith(AppStart.Runner::class)
abstract class AppHarness {
    protected lateinit var server: PanelServer
    protected lateinit var data: File
    protected lateinit var uploads: File

    /** Acknowledges the SDK's broadcasts as the app's screens do, so that no later start receives them again. */
    private val acknowledger = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) = UMSDK.acknowledgeBroadcast(intent)
    }

    @Before
    fun startServer() {
        // Tracks every activity that has been created and not yet paused, so stopServer can pause
        // the ones still open.
        RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            override fun onActivityCreated(activity: Activity, state: Bundle?) { opened.add(activity) }
            override fun onActivityStarted(activity: Activity) {}
            override fun onActivityResumed(activity: Activity) {}
            override fun onActivityPaused(activity: Activity) { opened.remove(activity) }
            override fun onActivityStopped(activity: Activity) {}
            override fun onActivitySaveInstanceState(activity: Activity, state: Bundle) {}
            override fun onActivityDestroyed(activity: Activity) {}
        })
        // the system grants the normal permissions of the manifest at install
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.INTERNET, android.Manifest.permission.ACCESS_NETWORK_STATE)
        // The data is copied to a temporary directory, so writes made by a test, such as the
        // settings.json edit, leave stubs/ unchanged.
        data = Files.createTempDirectory("panel-data").toFile()
        File("stubs/panel-server/data").copyRecursively(data, true)
        uploads = Files.createTempDirectory("panel-uploads").toFile()
        // Server URLs are always read back from baseUrl(), so whichever port the server took is
        // the one the app uses.
        server = PanelServer.start(0, data.toPath(), uploads.toPath())
        // the settings objects outlive a test: each test starts from a fresh install
        listOf(PassiveSettings, InternalSettings, DiagnosticSettings, LegalDocumentSettings).forEach { it.resetToDefaults() }
        // Every permission-denial counter goes back to zero, as on a new install.
        PermissionDeniedSettings.editor.apply { PermissionDeniedSettings.keySet.forEach { set(it, 0) } }.commit()
        PassiveSettings.editor.apply { set("installReferrer", "") }.commit()
        val broadcasts = LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication())
        val filter = IntentFilter().apply {
            listOf("ACTION_REGISTRATION_SUCCEEDED", "ACTION_REGISTRATION_FAILED", "ACTION_SELECT_CLIENT_IDENTIFIER").forEach(::addAction)
        }
        broadcasts.registerReceiver(acknowledger, filter)
        // Broadcasts that an earlier test left unacknowledged are resent here and acknowledged.
        // The idle delivers them before the receiver is removed, so they never reach this test's
        // screens.
        UMSDK.resendUnacknowledgedBroadcasts()
        shadowOf(Looper.getMainLooper()).idle()
        broadcasts.unregisterReceiver(acknowledger)
        // Done after the reset, which would otherwise overwrite the URLs.
        AppStart.pointAtServer(server)
    }

    /** The screens a test opened: the next test starts with none of them listening. */
    private val opened = ArrayList<Activity>()

    @After
    fun stopServer() {
        server.stop()
        // Iterates over a copy: each pause calls onActivityPaused, which removes the activity from
        // opened, and changing the list while iterating it would throw.
        opened.toList().forEach { InstrumentationRegistry.getInstrumentation().callActivityOnPause(it) }
    }

    protected fun launchMain(): MainActivity {
        val intent = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
        return Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
    }

    protected fun waitFor(condition: () -> Boolean) {
        // At most 20 seconds. Each round runs the work queued on the main looper, then sleeps 20
        // ms to give background threads time.
        val deadline = System.currentTimeMillis() + 20000
        while (!condition() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        // Checked once more, so that a timeout fails as an assertion.
        assertTrue(condition())
    }

    protected fun cards(activity: Activity): List<Card> {
        val adapter = activity.findViewById<ListView>(R.id.main_screen_card_view).adapter
        return (0 until adapter.count).map { adapter.getItem(it) as Card }
    }

    /** The view of the main screen's card of type [type]. */
    protected fun cardView(activity: Activity, type: Class<out Card>): View {
        val list = activity.findViewById<ListView>(R.id.main_screen_card_view)
        val index = cards(activity).indexOfFirst { type.isInstance(it) }
        // The message names the card type that is missing.
        assertTrue(type.simpleName, index >= 0)
        // A null convertView builds a new view bound to the card, not the one shown on screen.
        return list.adapter.getView(index, null, list)
    }

    /** Presses the main button of the main screen's card of type [type]. */
    protected fun pressCard(activity: Activity, type: Class<out Card>) {
        cardView(activity, type).findViewById<View>(R.id.MainButton).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** A screen that the device has for [action], as another app or the system would provide it. */
    protected fun deviceHas(action: String, data: Uri? = null) = shadowOf(RuntimeEnvironment.getApplication().packageManager)
        .addResolveInfoForIntent(Intent(action, data), ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "com.example.$action"; name = action } })

    protected fun registerAndAccept(accept: Boolean = true) {
        // Acknowledges the success broadcast, so it is not resent when a later test starts.
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(acknowledger, IntentFilter("ACTION_REGISTRATION_SUCCEEDED"))
        UMSDK.register("ann@example.com", "ann-secret")
        waitFor { UMSDK.isUserRegistered() && SDKFacade.getLocalPrivacyPolicyFileUrl() != null && SDKFacade.localFAQFileUrl != null }
        // Joins the registration thread by name, so its remaining work finishes before the test
        // continues; each join waits at most 20 s.
        Thread.getAllStackTraces().keys.filter { it.name == "UM registration" }.forEach { it.join(20000) }
        shadowOf(Looper.getMainLooper()).idle()
        // Accepts exactly the document URLs that the registration stored.
        if (accept) SDKFacade.recordLegalsAccepted(PassiveSettings.getString("termsUrl"), PassiveSettings.getString("privacyPolicyUrl"))
    }

    /** Registered, legal documents accepted, onboarding complete. */
    protected fun registerOnboarded() {
        registerAndAccept()
        // Sets onboarding as complete directly, without going through the onboarding screens.
        InternalSettings.editor.apply { set("onboardingComplete", true) }.commit()
    }

}
