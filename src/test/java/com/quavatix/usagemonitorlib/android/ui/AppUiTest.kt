package com.quavatix.usagemonitorlib.android.ui

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.quavatix.usagemonitor.android.UMSDK
import com.quavatix.usagemonitor.android.core.SDKFacade
import com.quavatix.usagemonitor.android.settings.InternalSettings
import com.quavatix.usagemonitor.androidui.R
import com.quavatix.usagemonitorlib.android.ui.accountmeter.AddServiceActivity
import com.quavatix.usagemonitorlib.android.ui.accountmeter.ServiceDetailsActivity
import com.quavatix.usagemonitorlib.android.ui.accountmeter.WebViewActivity
import com.quavatix.usagemonitorlib.android.ui.cards.*
import com.quavatix.usagemonitorlib.android.ui.certificateinstall.SaveCertificateActivity
import com.quavatix.usagemonitorlib.android.ui.debug.ConnectToDevActivity
import com.quavatix.usagemonitorlib.android.ui.debug.DebugActivity
import com.quavatix.usagemonitorlib.android.ui.main.*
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

class AppUiTest : AppHarness() {
    @Test
    fun aFreshInstallFallsBackToSignInAndThenShowsTheRegistrationCard() {
        val activity = launchMain()
        // The main screen starts the sign-in in the background, so the test waits until the
        // sign-in is queued.
        waitFor { shadowOf(activity).peekNextStartedActivityForResult() != null }
        val signIn = shadowOf(activity).nextStartedActivityForResult
        assertEquals(SignInActivity::class.java.name, signIn.intent.component!!.className)

        // Cancelling the sign-in leaves the app unregistered, so the registration card is the only
        // card.
        shadowOf(activity).receiveResult(signIn.intent, Activity.RESULT_CANCELED, null)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf(RegistrationCard::class.java), cards(activity).map { it.javaClass })
    }

    @Test
    fun aRegisteredAppShowsItsStatusCardsAndTheBottomNavigationWorks() {
        registerOnboarded()
        val activity = launchMain()
        shadowOf(Looper.getMainLooper()).idle()
        // Compares classes only, since selectCard is called again here apart from the card the
        // screen holds.
        assertTrue(cards(activity).any { it.javaClass == StatusCardFactory.selectCard().javaClass })

        val navigation = activity.findViewById<BottomNavigationView>(R.id.bottomNavigation)
        assertEquals(View.VISIBLE, navigation.visibility)
        // Ends up holding the last intent, the FAQ's, which is recreated below.
        lateinit var opened: Intent
        for ((item, screen) in listOf(R.id.nav_menu_about to AboutActivity::class.java, R.id.nav_menu_faq to FaqBrowserActivity::class.java)) {
            navigation.selectedItemId = item
            opened = shadowOf(activity).nextStartedActivity
            assertEquals(screen.name, opened.component!!.className)
        }
        // rotated, the FAQ still shows its page once
        val faq = Robolectric.buildActivity(FaqBrowserActivity::class.java, opened).setup().recreate().get()
        assertEquals(1, faq.supportFragmentManager.fragments.count { it is BrowserFragment })
    }

    @Test
    fun theCardFactoriesPickTheCardsForTheState() {
        // Before registration there is only the registration card.
        assertEquals(listOf(RegistrationCard::class.java), CardFactory.INSTANCE.cards.map { it.javaClass })
        registerAndAccept()
        // Registered but not yet onboarded: every card is an onboarding status card.
        assertTrue(CardFactory.INSTANCE.cards.all { it is OnboardingStatusCard })
        InternalSettings.editor.apply { set("onboardingComplete", true) }.commit()
        assertTrue(CardFactory.INSTANCE.cards.isEmpty())

        // 15 × 60000 ms = 900000 ms, i.e. 15 minutes.
        UMSDK.startPrivacyMode(15 * 60000L)
        assertTrue(StatusCardFactory.selectCard() is PrivacyModeActiveCard)
        // Stopped so that privacy mode does not take precedence over the guest-mode checks below.
        UMSDK.stopPrivacyMode()
        InternalSettings.editor.apply { set("guestModeActive", true) }.commit()
        assertTrue(StatusCardFactory.selectCard() is GuestModeCard)
        InternalSettings.editor.apply { set("guestModeActive", false) }.commit()
        // Asserts only that the card is no longer the guest card, since another status card may be
        // picked.
        assertFalse(StatusCardFactory.selectCard() is GuestModeCard)
    }

    @Test
    fun everyScreenOpensFromItsCallersIntent() {
        registerAndAccept()
        val context = RuntimeEnvironment.getApplication()
        fun screen(type: Class<out Activity>, vararg extras: Pair<String, String>) =
            Intent(context, type).apply { extras.forEach { putExtra(it.first, it.second) } }
        // The local terms file is used for every URL extra; these screens need only a loadable
        // local file.
        val terms = SDKFacade.getLocalTermsFileUrl()!!
        val intents = listOf(
            screen(AboutActivity::class.java), screen(BrowserActivity::class.java, "url" to terms, "title" to "Terms"),
            screen(ComplianceActivity::class.java), screen(FaqBrowserActivity::class.java, "url" to terms, "title" to "FAQ"),
            screen(KeepAliveTestingActivity::class.java), screen(LicenceScreen1Activity::class.java, "EXTRA_LICENCE_FILE_URL" to terms),
            screen(LicenceScreen2Activity::class.java, "EXTRA_TERMS_FILE_URL" to terms, "EXTRA_TERMS_ORIGINAL_URL" to terms,
                "EXTRA_PRIVACY_POLICY_FILE_URL" to terms, "EXTRA_PRIVACY_POLICY_ORIGINAL_URL" to terms),
            screen(MainHelpActivity::class.java), screen(RegistrationHelpActivity::class.java),
            screen(ReportInstalledAppsPermissionActivity::class.java), screen(SelectUserActivity::class.java),
            screen(SettingsActivity::class.java), screen(SupportDataActivity::class.java),
            screen(SupportPasscodeActivity::class.java), screen(SwipeAwayWarningActivity::class.java),
            screen(DebugActivity::class.java), screen(ConnectToDevActivity::class.java), screen(AddServiceActivity::class.java),
            screen(ServiceDetailsActivity::class.java, "service_id" to "netflix"),
            screen(WebViewActivity::class.java, "service_id" to "netflix", "service_processor_mode" to "connect"),
            screen(GuidanceTextActivity::class.java, "titleText" to "T", "bodyText" to "B", "nextButtonText" to "Next"),
            screen(OnBoardingWelcomeActivity::class.java), screen(OnBoardingSetupActivity::class.java))
        for (intent in intents) {
            // The class is loaded from the intent's component name and cast unchecked to an
            // Activity class.
            val activity = Robolectric.buildActivity(intent.component!!.className.let { Class.forName(it) as Class<Activity> }, intent).setup().get()
            shadowOf(Looper.getMainLooper()).idle()
            // A screen that finishes at once on missing or bad extras fails here, with its class
            // name as the message.
            assertFalse(intent.component!!.className, activity.isFinishing)
        }
        // This screen is only set up; whether it finishes is not checked.
        Robolectric.buildActivity(SaveCertificateActivity::class.java, screen(SaveCertificateActivity::class.java)).setup()
    }
}
