package com.quavatix.usagemonitorlib.android.ui

import android.app.Activity
import android.app.NotificationManager
import android.content.Intent
import android.os.Looper
import android.widget.TextView
import com.quavatix.usagemonitor.android.UMSDK
import com.quavatix.usagemonitor.android.core.SDKFacade
import com.quavatix.usagemonitor.android.localservice.LocalService
import com.quavatix.usagemonitor.android.settings.InternalSettings
import com.quavatix.usagemonitor.androidui.R
import com.quavatix.usagemonitorlib.android.ui.debug.DebugActivity
import com.quavatix.usagemonitorlib.android.ui.onboarding.GuidanceTextActivity
import com.quavatix.usagemonitorlib.android.ui.onboarding.OnBoardingSetupActivity
import com.quavatix.usagemonitorlib.android.ui.onboarding.OnBoardingWelcomeActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

class OnboardingFlowTest : AppHarness() {
    private fun started(activity: Activity) = shadowOf(activity).nextStartedActivityForResult.intent
    private val app get() = RuntimeEnvironment.getApplication()

    /** The local service that monitoring started, run as Android runs it. */
    private fun runStartedService() {
        val intent = generateSequence { shadowOf(app).nextStartedService }.last()
        assertEquals(LocalService::class.java.name, intent.component!!.className)
        Robolectric.buildService(LocalService::class.java, intent).create().startCommand(0, 1)
    }

    private fun runningNotificationText() = shadowOf(app.getSystemService(NotificationManager::class.java))
        .activeNotifications.single { it.id == 1 }.notification.extras.getCharSequence("android.text").toString()

    /** Answers each step of the setup screen as a user would: grants the runtime permissions, agrees to report apps. */
    private fun completeSetup(setupIntent: Intent): List<String> {
        val answered = ArrayList<String>()
        var controller = Robolectric.buildActivity(OnBoardingSetupActivity::class.java, setupIntent).setup()
        for (round in 0 until 20) {
            val setup = controller.get()
            if (setup.isFinishing) {
                if (shadowOf(setup).resultCode == 1) break
                controller = Robolectric.buildActivity(OnBoardingSetupActivity::class.java, setupIntent).setup()
                continue
            }
            if (shadowOf(setup).peekNextStartedActivityForResult() == null) setup.findViewById<TextView>(R.id.nextButton).performClick()
            val next = started(setup)
            val screen = Robolectric.buildActivity(Class.forName(next.component!!.className) as Class<Activity>, next).setup().get()
            answered.add(next.getStringExtra("titleText") ?: next.component!!.shortClassName)
            screen.findViewById<TextView>(R.id.nextButton).performClick()
            controller.pause()
            shadowOf(setup).receiveResult(next, shadowOf(screen).resultCode, null)
            shadowOf(app).grantPermissions(*UMSDK.getAndroidPermissionsForMonitoring())
            controller.resume()
            shadowOf(Looper.getMainLooper()).idle()
        }
        return answered
    }

    @Test
    fun aNewUserGoesFromTheWelcomeScreenToOnboardingComplete() {
        registerAndAccept()
        val main = launchMain()
        val welcomeIntent = started(main)
        assertEquals(OnBoardingWelcomeActivity::class.java.name, welcomeIntent.component!!.className)
        val welcome = Robolectric.buildActivity(OnBoardingWelcomeActivity::class.java, welcomeIntent).setup().get()
        welcome.findViewById<TextView>(R.id.nextButton).performClick()
        shadowOf(main).receiveResult(welcomeIntent, shadowOf(welcome).resultCode, null)
        runStartedService()
        assertEquals(app.getString(R.string.service_status_continue_onboarding, app.getString(R.string.app_name)), runningNotificationText())

        val answered = completeSetup(started(main))
        assertEquals(listOf(app.getString(R.string.permissions_guidance_title), app.getString(R.string.onboarding_complete_title)), answered)
        assertTrue(InternalSettings.getBoolean("onboardingComplete"))
        runStartedService()
        assertFalse(SDKFacade.havePermissionsToPromptFor(app))
        assertEquals(app.getString(R.string.service_running, app.getString(R.string.app_name)), runningNotificationText())
    }
}
