package com.quavatix.usagemonitorlib.android.ui

import android.app.Activity
import android.app.NotificationManager
import android.app.AppOpsManager
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.os.PowerManager
import android.provider.Settings
import android.widget.TextView
import com.quavatix.android.ondevicevpn.vpnservice.OnDeviceVpnService
import com.quavatix.usagemonitor.android.UMSDK
import com.quavatix.usagemonitor.android.core.SDKFacade
import com.quavatix.usagemonitor.android.localservice.LocalService
import com.quavatix.usagemonitor.android.settings.InternalSettings
import com.quavatix.usagemonitor.android.settings.PassiveSettings
import com.quavatix.usagemonitor.androidui.R
import com.quavatix.usagemonitorlib.android.ui.cards.AndroidPermissionsCard
import com.quavatix.usagemonitorlib.android.ui.cards.BatteryOptimisationCard
import com.quavatix.usagemonitorlib.android.ui.cards.StatusCardFactory
import com.quavatix.usagemonitorlib.android.ui.cards.ConfiguredCard
import com.quavatix.usagemonitorlib.android.ui.debug.DebugActivity
import com.quavatix.usagemonitorlib.android.ui.onboarding.OnBoardingSetupActivity
import com.quavatix.usagemonitorlib.android.ui.onboarding.OnBoardingWelcomeActivity
import com.quavatix.usagemonitorlib.android.ui.main.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowVpnService

/**
 * Each test drives the real screens under Robolectric. Nothing runs a started activity, so the
 * test builds each one from the intent it was started with and hands its result back itself.
 */
class OnboardingFlowTest : AppHarness() {
    /**
     * Takes the next activity started for a result off the queue. Two calls read two different
     * starts.
     */
    private fun started(activity: Activity) = shadowOf(activity).nextStartedActivityForResult.intent
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Actions of the component-less screens that setup steps opened. These are system screens,
     * which only the host can answer.
     */
    private val systemScreens = ArrayList<String>()

    /** The local service that monitoring started, run as Android runs it. */
    private fun runStartedService() {
        // Drains every queued service start and keeps the newest. Throws if no service was started
        // at all.
        val intent = generateSequence { shadowOf(app).nextStartedService }.last()
        assertEquals(LocalService::class.java.name, intent.component!!.className)
        Robolectric.buildService(LocalService::class.java, intent).create().startCommand(0, 1)
    }

    /**
     * Id 1 is the notification the local service keeps posted; single() fails if there is none.
     * "android.text" is the key of Notification.EXTRA_TEXT.
     */
    private fun runningNotificationText() = shadowOf(app.getSystemService(NotificationManager::class.java))
        .activeNotifications.single { it.id == 1 }.notification.extras.getCharSequence("android.text").toString()

    /** Answers each step of the setup screen as a user would: grants the runtime permissions, agrees to report apps. */
    private fun completeSetup(setupIntent: Intent, button: (String) -> Int = { R.id.nextButton }): List<String> {
        val answered = ArrayList<String>()
        var controller = Robolectric.buildActivity(OnBoardingSetupActivity::class.java, setupIntent).setup()
        // The cap of 20 rounds stops a step that never completes from looping forever; the
        // caller's assertions then fail on the short list.
        for (round in 0 until 20) {
            val setup = controller.get()
            if (setup.isFinishing) {
                // Result code 1 is the one that ends onboarding; the host reacts to it by opening
                // the browser. A setup screen that finishes with any other code is started again
                // from the same intent.
                if (shadowOf(setup).resultCode == 1) break
                controller = Robolectric.buildActivity(OnBoardingSetupActivity::class.java, setupIntent).setup()
                continue
            }
            // the system screens that the last step opened (their answers are the host's)
            while (shadowOf(setup).peekNextStartedActivityForResult()?.intent?.component == null &&
                shadowOf(setup).peekNextStartedActivityForResult() != null) systemScreens.add(started(setup).action!!)
            // A step may already have opened its screen on its own; Next is pressed only when
            // nothing is pending.
            if (shadowOf(setup).peekNextStartedActivityForResult() == null) setup.findViewById<TextView>(R.id.nextButton).performClick()
            val next = started(setup)
            val screen = Robolectric.buildActivity(Class.forName(next.component!!.className) as Class<Activity>, next).setup().get()
            answered.add(next.getStringExtra("titleText") ?: next.component!!.shortClassName)
            screen.findViewById<TextView>(button(answered.last())).performClick()
            // Pausing, delivering the result, then resuming follows the order Android uses when a
            // screen returns.
            controller.pause()
            shadowOf(setup).receiveResult(next, shadowOf(screen).resultCode, null)
            // The user grants the runtime permissions each round, so the permission step reads as
            // done when setup resumes.
            shadowOf(app).grantPermissions(*UMSDK.getAndroidPermissionsForMonitoring())
            shadowOf(Looper.getMainLooper()).idle()
            controller.resume()
        }
        return answered
    }

    /** The launcher on a registered install whose legal documents are accepted: welcome, then the setup screen. */
    private fun startSetup(main: Activity = launchMain()): Intent {
        val welcomeIntent = started(main)
        assertEquals(OnBoardingWelcomeActivity::class.java.name, welcomeIntent.component!!.className)
        val welcome = Robolectric.buildActivity(OnBoardingWelcomeActivity::class.java, welcomeIntent).setup().get()
        welcome.findViewById<TextView>(R.id.nextButton).performClick()
        // Main only moves on to setup once the welcome screen's result reaches it.
        shadowOf(main).receiveResult(welcomeIntent, shadowOf(welcome).resultCode, null)
        return started(main)
    }

    @Test
    fun aNewUserGoesFromTheWelcomeScreenToOnboardingComplete() {
        registerAndAccept()
        val setup = startSetup()
        val first = Robolectric.buildActivity(OnBoardingSetupActivity::class.java, setup).setup().get()
        // Granting permissions is the only required step in a default install.
        assertEquals("0 of 1 steps done", first.findViewById<TextView>(R.id.stepProgressText).text.toString())
        runStartedService()
        // Until onboarding completes, the service notification asks the user to continue it.
        assertEquals(app.getString(R.string.service_status_continue_onboarding, app.getString(R.string.app_name)), runningNotificationText())

        val answered = completeSetup(setup)
        assertEquals(listOf(app.getString(R.string.permissions_guidance_title), app.getString(R.string.onboarding_complete_title)), answered)
        assertTrue(InternalSettings.getBoolean("onboardingComplete"))
        runStartedService()
        // After setup granted everything, no runtime permission is left to prompt for.
        assertFalse(SDKFacade.havePermissionsToPromptFor(app))
        assertEquals(app.getString(R.string.service_running, app.getString(R.string.app_name)), runningNotificationText())
    }

    @Test
    fun theKeepRunningStepsFollowTheirSettingsAndTheUsersAnswers() {
        registerAndAccept()
        // Patterns of ".*" match every device, so each keep-running step applies here.
        PassiveSettings.editor.apply {
            set("androidOnboardingRequireBackgroundRunning", true)
            set("androidPromptForBackgroundRunningPattern", ".*")
            set("androidOnboardingRequireAutoStart", true)
            set("androidPromptForAutoStartPattern", ".*")
            set("androidOnboardingRequireBatteryOptimisationPattern", ".*")
        }.commit()
        // Battery optimisation is already ignored, so that step needs no screen.
        shadowOf(app.getSystemService(PowerManager::class.java)).setIgnoringBatteryOptimizations(app.packageName, true)
        val answered = completeSetup(startSetup()) { title ->
            if (title == app.getString(R.string.enable_auto_start_guidance_title)) R.id.skipButton else R.id.nextButton
        }
        // battery optimisation is already off, so its step is done without a question
        assertEquals(listOf(R.string.permissions_guidance_title, R.string.background_running_guidance_title,
            R.string.enable_auto_start_guidance_title, R.string.onboarding_complete_title).map { app.getString(it) }, answered)
        // The background-running step sends the user to the app's details page in system settings.
        assertTrue(Settings.ACTION_APPLICATION_DETAILS_SETTINGS in systemScreens)
        assertTrue(InternalSettings.getBoolean("onboardingAttemptedBackgroundRunningStep"))
        assertTrue(InternalSettings.getBoolean("onboardingUserDeclinedAutoStartStep"))
        assertTrue(InternalSettings.getBoolean("onboardingComplete"))

        // the debug screen's restart puts every step back
        InternalSettings.editor.apply { set("onboardingAttemptedBackgroundPowerUsageStep", true) }.commit()
        val debug = Robolectric.buildActivity(DebugActivity::class.java).setup().get()
        shadowOf(debug).clickMenuItem(android.R.id.mask)
        assertFalse(InternalSettings.getBoolean("onboardingComplete"))
        assertFalse(InternalSettings.getBoolean("onboardingAttemptedBackgroundPowerUsageStep"))
        assertTrue(debug.isFinishing)
    }

    @Test
    fun theMainScreensPermissionCardsOpenTheirScreens() {
        registerOnboarded()
        val main = launchMain()
        pressCard(main, AndroidPermissionsCard::class.java)
        assertEquals(UMSDK.getAndroidPermissionsForMonitoring().toList(), shadowOf(main).lastRequestedPermission.requestedPermissions.toList())

        shadowOf(app).grantPermissions(*UMSDK.getAndroidPermissionsForMonitoring())
        PassiveSettings.editor.apply { set("androidOnboardingRequireBatteryOptimisationPattern", ".*") }.commit()
        val again = launchMain()
        pressCard(again, BatteryOptimisationCard::class.java)
        assertTrue(generateSequence { shadowOf(again).nextStartedActivity }.any { it.action.orEmpty().contains("BATTERY_OPTIMIZATION") })

        shadowOf(app.getSystemService(PowerManager::class.java)).setIgnoringBatteryOptimizations(app.packageName, true)
        assertTrue(StatusCardFactory.selectCard() is ConfiguredCard)
    }

    @Test
    fun theDataCollectionStepsOpenTheirSystemScreensAndCompletionOpensTheBrowser() {
        registerAndAccept()
        PassiveSettings.editor.apply {
            set("enableAccessibilityService", true)
            set("androidPromptForUsageStatsPermission", true)
            set("vpnEnabled", true)
            set("vpnOnDeviceCertificateInstalled", true)
            set("browserLauncherOnRegistration", true)
            set("browserLauncherUrl", "https://panel.example/welcome")
        }.commit()
        deviceHas(Settings.ACTION_USAGE_ACCESS_SETTINGS)
        deviceHas(Intent.ACTION_VIEW, Uri.parse("https://panel.example/welcome"))
        // A non-null prepare result means VPN consent is still needed; null means it is given.
        ShadowVpnService.setPrepareResult(Intent("com.android.vpndialogs.ConfirmDialog"))
        val appOps = shadowOf(app.getSystemService(AppOpsManager::class.java))
        // Usage access starts out refused, so its step has something to ask.
        appOps.setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, android.os.Process.myUid(), app.packageName, AppOpsManager.MODE_IGNORED)
        val main = launchMain()
        val setup = startSetup(main)
        // each guidance screen's Next opens the system's screen, where the user grants what the step asks
        val answered = completeSetup(setup) { title ->
            when (title) {
                app.getString(R.string.accessibility_guidance_title) -> Settings.Secure.putString(app.contentResolver,
                    Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES, app.packageName + "/.Accessibility")
                app.getString(R.string.vpn_guidance_title) -> ShadowVpnService.setPrepareResult(null)
                app.getString(R.string.usage_stats_guidance_title) -> appOps.setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, android.os.Process.myUid(), app.packageName, AppOpsManager.MODE_ALLOWED)
            }
            R.id.nextButton
        }
        assertEquals(listOf(R.string.accessibility_guidance_title, R.string.vpn_guidance_title, R.string.usage_stats_guidance_title,
            R.string.onboarding_complete_title).map { app.getString(it) }, answered)
        // With consent given, the on-device VPN service is started.
        assertTrue(generateSequence { shadowOf(app).nextStartedService }.any { it.component?.className == OnDeviceVpnService::class.java.name })
        assertTrue(InternalSettings.getBoolean("onboardingComplete"))

        // Handing main the setup's result code 1 makes it open the configured browser URL.
        shadowOf(main).receiveResult(setup, 1, null)
        assertEquals("https://panel.example/welcome", shadowOf(main).nextStartedActivity.dataString)
    }

    @Test
    fun theContinueOnboardingNotificationReopensTheSetup() {
        registerAndAccept()
        // one user, no shared mode: the notification opens the main screen
        PassiveSettings.editor.apply { set("userFamilyMembers", "[]") }.commit()
        startSetup()
        runStartedService()
        val running = shadowOf(app.getSystemService(NotificationManager::class.java)).activeNotifications.single { it.id == 1 }
        val open = shadowOf(running.notification.contentIntent).savedIntent
        val main = Robolectric.buildActivity(MainActivity::class.java, open).setup().get()
        assertTrue(generateSequence { shadowOf(main).nextStartedActivityForResult }
            .any { it.intent.component?.className == OnBoardingSetupActivity::class.java.name })
    }

    @Test
    fun aPermissionTheUserKeepsDenyingIsNoLongerAskedFor() {
        registerOnboarded()
        val permissions = UMSDK.getAndroidPermissionsForMonitoring()
        // Every requested permission answered as denied.
        val denied = IntArray(permissions.size) { android.content.pm.PackageManager.PERMISSION_DENIED }
        // One denial is not enough; the permission stops being asked for only after the second.
        repeat(2) {
            val main = launchMain()
            pressCard(main, AndroidPermissionsCard::class.java)
            // the system's answer: denied
            main.onRequestPermissionsResult(3, shadowOf(main).lastRequestedPermission.requestedPermissions, denied)
        }
        assertFalse(SDKFacade.havePermissionsToPromptFor(app))
        assertFalse(cards(launchMain()).any { it is AndroidPermissionsCard })
    }
}
