package com.quavatix.usagemonitorlib.android.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.app.NotificationManager
import android.os.Looper
import android.view.KeyEvent
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.google.android.material.textfield.TextInputEditText
import com.quavatix.usagemonitor.android.UMSDK
import com.quavatix.usagemonitor.android.core.SDKFacade
import com.quavatix.usagemonitor.android.core.MonitorManager
import com.quavatix.usagemonitor.android.settings.DiagnosticSettings
import com.quavatix.usagemonitor.android.settings.PassiveSettings
import com.quavatix.usagemonitor.androidui.R
import com.quavatix.usagemonitorlib.android.ui.cards.LicenceCard
import com.quavatix.usagemonitorlib.android.ui.main.*
import com.quavatix.usagemonitorlib.android.ui.onboarding.OnBoardingWelcomeActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.json.JSONObject
import org.junit.Test
import java.io.File
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog

class RegistrationFlowTest : AppHarness() {
    /**
     * Fails with a cast error when the latest dialog is not an AlertDialog. message() instead
     * gives the text "null", so it can be polled before any dialog shows.
     */
    private fun dialog() = ShadowDialog.getLatestDialog() as AlertDialog
    private fun message() = (ShadowDialog.getLatestDialog() as? AlertDialog)?.findViewById<TextView>(android.R.id.message)?.text.toString()
    /**
     * Takes the started activity off the queue, so each call returns the next one. Use peek when
     * the same one must be read again.
     */
    private fun started(activity: Activity) = shadowOf(activity).nextStartedActivityForResult.intent

    private var signInScreen: ActivityController<SignInActivity>? = null

    /** Opens the sign-in screen (the one before it goes to the background, as on a device) and submits the form. */
    private fun signIn(email: String, password: String, submit: Boolean = true): SignInActivity {
        signInScreen?.pause()
        signInScreen = Robolectric.buildActivity(SignInActivity::class.java).setup()
        val activity = signInScreen!!.get()
        // With submit false the caller sends the form another way, as the Enter key test does.
        activity.findViewById<TextInputEditText>(R.id.EmailAddressInputEditText).setText(email)
        activity.findViewById<TextInputEditText>(R.id.PasswordTextInputEditText).setText(password)
        if (submit) activity.findViewById<TextView>(R.id.RegisterButton).performClick()
        return activity
    }

    @Test
    fun zeroConfigChecksTheNetworkThenRegistersFromTheReferrer() {
        val connectivity = RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // The active network is kept so it can be restored later. Setting null leaves no network,
        // and the connection dialog appears on launch.
        val network = connectivity.activeNetworkInfo
        shadowOf(connectivity).setActiveNetworkInfo(null)
        // The referrer is stored before main starts. Its utm_content value is what becomes provId,
        // as checked below.
        PassiveSettings.editor.apply { set("installReferrer", "utm_source=play&utm_medium=zeroconfig&utm_content=PROV-2002") }.commit()
        val main = launchMain()
        assertEquals(message(), RuntimeEnvironment.getApplication().getString(R.string.connection_dialog_message))

        // The network returns before the positive button is pressed, so the second check succeeds.
        shadowOf(connectivity).setActiveNetworkInfo(network)
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // Peek does not take the activity off the queue, so started(main) below still finds it.
        waitFor { shadowOf(main).peekNextStartedActivityForResult() != null }
        assertEquals("PROV-2002", PassiveSettings.getString("provId"))
        assertEquals(LicenceScreen1Activity::class.java.name, started(main).component!!.className)
    }

    @Test
    fun signInChecksItsFieldsAndTheServersAnswer() {
        // Each signIn builds a new screen. The error strings are read through whichever screen is
        // at hand, since they are the same resources.
        val empty = signIn("", "secret")
        assertEquals(empty.getString(R.string.register_email_address_not_valid), message())
        signIn("ann@example.com", "")
        assertEquals(empty.getString(R.string.register_password_not_valid), message())

        val wrong = signIn("ann@example.com", "wrong")
        // The server's answer is not in when the click returns, so the dialog text is polled.
        waitFor { message() == wrong.getString(R.string.register_errormessage_invalidcredentials) }

        // Enter on the password field submits the form
        val right = signIn("ann@example.com", "ann-secret", submit = false)
        right.findViewById<TextInputEditText>(R.id.PasswordTextInputEditText).dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER))
        waitFor { right.isFinishing }
        // A successful sign-in finishes the screen with RESULT_FIRST_USER.
        assertEquals(Activity.RESULT_FIRST_USER, shadowOf(right).resultCode)
        assertTrue(UMSDK.isUserRegistered())
    }

    @Test
    fun aNetworkFailureOffersTheServerDiagnostics() {
        // With the server down, the sign-in call fails with an I/O error rather than a server
        // reply.
        server.stop()
        val activity = signIn("ann@example.com", "ann-secret")
        waitFor { message() == activity.getString(R.string.register_errormessage_network_io_error) }
        // The negative button of the network error dialog runs the server diagnostics.
        dialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        waitFor { message().startsWith(activity.getString(R.string.server_diagnostics_result_text)) }
        assertFalse(UMSDK.isUserRegistered())
    }

    @Test
    fun anAmbiguousPanelistPicksAClientIdentifier() {
        val activity = signIn("family@example.com", "family-secret")
        // Waits for a list dialog rather than a message dialog. The `is` check also covers the
        // time when no dialog exists yet.
        waitFor { ShadowDialog.getLatestDialog() is AlertDialog && dialog().listView != null }
        val list = dialog().listView
        assertEquals("Kitchen tablet", list.adapter.getItem(1))
        // Picks position 1, the second client identifier.
        list.performItemClick(list.getChildAt(1), 1, 1)
        waitFor { activity.isFinishing }
        assertEquals("P-3003", PassiveSettings.getString("panelistId"))
    }

    @Test
    fun registrationHelpSendsItsEmail() {
        // This local value hides the field, so the screen kept by signIn is left alone.
        val signInScreen = Robolectric.buildActivity(SignInActivity::class.java).setup().get()
        signInScreen.findViewById<TextView>(R.id.RegisterHelpButton).performClick()
        val help = shadowOf(signInScreen).nextStartedActivity
        assertEquals(RegistrationHelpActivity::class.java.name, help.component!!.className)
        val helpScreen = Robolectric.buildActivity(RegistrationHelpActivity::class.java, help).setup().get()
        helpScreen.findViewById<TextView>(R.id.RegHelpSupportEmailButton).performClick()
        val email = shadowOf(helpScreen).nextStartedActivity
        assertEquals(Intent.ACTION_SENDTO, email.action)
        // EXTRA_EMAIL holds an array of addresses, here only the support address.
        assertEquals(listOf(helpScreen.getString(R.string.pre_registration_support_email)), email.getStringArrayExtra(Intent.EXTRA_EMAIL)!!.toList())
    }

    @Test
    fun theLicenceScreensRecordTheAcceptanceAndOpenOnboarding() {
        registerAndAccept(accept = false)
        val main = launchMain()
        val licence = started(main)
        assertEquals(SDKFacade.getLocalLicenceFileUrl(), licence.getStringExtra("EXTRA_LICENCE_FILE_URL"))
        // rotated, the screen still shows its page once
        val screen1 = Robolectric.buildActivity(LicenceScreen1Activity::class.java, licence).setup().recreate().get()
        assertEquals(1, screen1.supportFragmentManager.fragments.count { it is BrowserFragment })
        screen1.findViewById<TextView>(R.id.licenceRightButton).performClick()
        // Without handing the result back, main would not go on to the next licence screen.
        shadowOf(main).receiveResult(licence, shadowOf(screen1).resultCode, null)

        val legals = started(main)
        assertEquals(PassiveSettings.getString("termsUrl"), legals.getStringExtra("EXTRA_TERMS_ORIGINAL_URL"))
        val screen2 = Robolectric.buildActivity(LicenceScreen2Activity::class.java, legals).setup().get()
        screen2.findViewById<TextView>(R.id.licenceRightButton).performClick()
        // Screen 2's result intent is passed on too, unlike screen 1's.
        shadowOf(main).receiveResult(legals, shadowOf(screen2).resultCode, shadowOf(screen2).resultIntent)

        assertFalse(SDKFacade.legalsNeedAccepting())
        assertEquals("3", DiagnosticSettings.getString("acceptedTermsVersion"))
        assertEquals(OnBoardingWelcomeActivity::class.java.name, started(main).component!!.className)
    }

    @Test
    fun aCancelledLicenceLeavesTheLicenceCardThatReopensIt() {
        registerAndAccept(accept = false)
        val main = launchMain()
        // Cancelling the licence leaves the licence card as the only card.
        shadowOf(main).receiveResult(started(main), Activity.RESULT_CANCELED, null)
        // The main looper is run so the cards are rebuilt before they are read.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf(LicenceCard::class.java), cards(main).map { it.javaClass })
        pressCard(main, LicenceCard::class.java)
        assertEquals(LicenceScreen1Activity::class.java.name, started(main).component!!.className)
    }

    /** The server's settings change as [change] says, and the app fetches them. */
    private fun serverChanges(change: (JSONObject) -> Unit) {
        val settings = JSONObject(File(data, "settings.json").readText())
        change(settings)
        // The revision goes up by one on each change, for example 7 to 8. The file is rewritten
        // whole.
        File(data, "settings.json").writeText(settings.put("revision", settings.getInt("revision") + 1).toString())
        assertTrue(MonitorManager.fetchSettings())
    }

    @Test
    fun changedLegalDocumentsAreOfferedAgainAtTheNextStart() {
        registerAndAccept()
        File(data, "terms.html").appendText("<p>A new clause.</p>")
        // The terms change in both content and address. The "&edition=4" is added to the query
        // already in termsUrl.
        serverChanges { it.put("termsUrl", it.getString("termsUrl") + "&edition=4") }

        assertTrue(SDKFacade.legalsNeedAccepting())
        val notifications = RuntimeEnvironment.getApplication().getSystemService(NotificationManager::class.java)
        assertTrue(shadowOf(notifications).activeNotifications.any { it.id == 17 })
        assertEquals(LicenceScreen1Activity::class.java.name, started(launchMain()).component!!.className)
    }

    @Test
    fun reRegistrationRestartsRegistrationAndADeactivatedDeviceIsTold() {
        registerOnboarded()
        val settings = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        settings.findViewById<TextView>(R.id.SettingsRegisterButton).performClick()
        // The main looper is run so the confirmation dialog is shown before its button is used.
        shadowOf(Looper.getMainLooper()).idle()
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val restart = shadowOf(settings).nextStartedActivity
        assertTrue(restart.getBooleanExtra("force_registration", false))
        val main = Robolectric.buildActivity(MainActivity::class.java).setup()
        // The new intent is delivered between pause and resume, as on a device.
        main.pause().newIntent(restart).resume().postResume()
        val screens = ArrayList<String>()
        waitFor {
            // Drains every screen started so far on each poll, because other screens may come
            // before sign-in.
            generateSequence { shadowOf(main.get()).nextStartedActivity }.forEach { screens.add(it.component!!.className) }
            SignInActivity::class.java.name in screens
        }

        serverChanges { it.put("deactivateDevice", true) }
        val deactivated = launchMain()
        assertEquals(deactivated.getString(R.string.app_status_device_deactivated), message())
        // Confirming the deactivation message closes the app's main screen.
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(deactivated.isFinishing)
    }
}
