/*
 * Builds a help screen whose contact-support buttons appear only for the support details found in
 * PassiveSettings. onCreate reads the phone number, email and URL into fields and fills the
 * screen's texts through StringResolver. It then sets up bottom navigation with the help menu item
 * and hides or wires each button. The companion's click handlers only forward to private instance
 * methods, which pass the stored value to EmailSender or start SupportPasscodeActivity. The fields
 * are read once per onCreate, so a button's visibility and the value its handler later uses come
 * from the same read.
 */
package com.quavatix.usagemonitorlib.android.ui.main

import android.content.Intent
import android.os.Bundle
import android.view.View
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.quavatix.usagemonitor.android.settings.PassiveSettings
import com.quavatix.usagemonitor.androidui.R
import com.quavatix.usagemonitor.androidui.databinding.MainHelpActivityBinding
import com.quavatix.usagemonitorlib.android.ui.utils.EmailSender
import com.quavatix.usagemonitorlib.android.ui.utils.StringResolver

class MainHelpActivity : BottomNavigationActivity() {

    /**
     * Support contact values read in onCreate; a null or empty value means the matching button is
     * hidden and gets no click listener.
     */
    private var phoneNumber: String? = null
    private var email: String? = null
    private var url: String? = null

    private lateinit var binding: MainHelpActivityBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Read before the visibility checks below, which decide from these fields which buttons to
        // show.
        phoneNumber = PassiveSettings.getString("supportPhoneNumber")
        email = PassiveSettings.getString("supportEmail")
        url = PassiveSettings.getString("supportUrl")

        // inflate view
        binding = MainHelpActivityBinding.inflate(layoutInflater)
        // The binding must be inflated and set as content before any of its views are accessed
        // below.
        setContentView(binding.root)

        // top app bar
        setSupportActionBar(binding.topAppBar.topAppBar)
        title = StringResolver.resolve(R.string.title_main_help)

        // Contact support section

        binding.mainHelpContactSupportTitle.text =
            StringResolver.format(
                R.string.main_help_screen_contact_support_title,
                StringResolver.resolve(R.string.app_name))

        binding.mainHelpContactSupportText.text =
            StringResolver.format(
                R.string.main_help_screen_contact_support_body_text,
                StringResolver.resolve(R.string.app_name))

        // contact support buttons

        binding.mainHelpCallButton.text =
            StringResolver.resolve(R.string.main_help_screen_contact_support_call_button)

        binding.mainHelpEmailButton.text =
            StringResolver.resolve(R.string.main_help_screen_contact_support_email_button)

        binding.mainHelpUrlButton.text =
            StringResolver.resolve(R.string.main_help_screen_contact_support_url_button)

        // Support info section

        binding.mainHelpSupportInfoTitle.text =
            StringResolver.resolve(R.string.main_help_screen_support_info_title)

        binding.mainHelpSupportInfoText.text =
            StringResolver.resolve(R.string.main_help_screen_support_info_body_text)

        binding.mainHelpSupportInfoButton.text =
            StringResolver.resolve(R.string.main_help_screen_support_info_button)

        // bottom navigation

        val bottomNavigationBar: BottomNavigationView = binding.bottomNavigation.bottomNavigationView
        setupNavigation(bottomNavigationBar, R.id.nav_menu_help)

        // support passcode

        val supportScreenEnabled = PassiveSettings.getBoolean("supportScreenEnabled")
        // When the setting is false, the whole support-info card is set to GONE and its button
        // never gets a click listener.
        if (!supportScreenEnabled) {
            binding.supportInfoCard.visibility = View.GONE
        } else {
            binding.mainHelpSupportInfoButton.setOnClickListener { onSupportPasscodeClick(this, it) }
        }

        // adapt visibility of the DIAL/EMAIL/URL buttons according to available info

        if (phoneNumber.isNullOrEmpty() && email.isNullOrEmpty() && url.isNullOrEmpty()) {
            // The divider is hidden only when all three values are null or empty, which is exactly
            // when every contact button below is hidden too; if, for example, only an email is
            // set, it stays.
            binding.buttonDivider.visibility = View.GONE
        }

        // Each button follows the same rule: GONE when its value is null or empty, otherwise a
        // listener that routes through the companion handler.
        if (phoneNumber.isNullOrEmpty()) {
            binding.mainHelpCallButton.visibility = View.GONE
        } else {
            binding.mainHelpCallButton.setOnClickListener { onPhoneClick(this, it) }
        }

        if (email.isNullOrEmpty()) {
            binding.mainHelpEmailButton.visibility = View.GONE
        } else {
            binding.mainHelpEmailButton.setOnClickListener { onEmailClick(this, it) }
        }

        if (url.isNullOrEmpty()) {
            binding.mainHelpUrlButton.visibility = View.GONE
        } else {
            binding.mainHelpUrlButton.setOnClickListener { onUrlClick(this, it) }
        }
    }

    private fun callSupportPhone() {
        // The null-safe let makes this a no-op when phoneNumber is null; otherwise the stored
        // number is passed to EmailSender.dial.
        phoneNumber?.let { EmailSender.dial(this, it) }
    }

    private fun emailSupport() {
        // Passes the support address to EmailSender.sendEmail with an empty subject and body.
        email?.let { EmailSender.sendEmail(this, it, subject = "", body = "") }
    }

    private fun openSupportPasscode() {
        // Reachable only when supportScreenEnabled was true, since only then is the support-info
        // button wired.
        startActivity(Intent(this, SupportPasscodeActivity::class.java))
    }

    private fun openSupportUrl() {
        url?.let { EmailSender.openUrl(this, it) }
    }

    companion object {
        /**
         * The companion handlers ignore the clicked view, hence the suppression, and only call the
         * matching private method on the given activity.
         */
        @Suppress("UNUSED_PARAMETER")
        private fun onPhoneClick(activity: MainHelpActivity, view: View) {
            activity.callSupportPhone()
        }

        @Suppress("UNUSED_PARAMETER")
        private fun onEmailClick(activity: MainHelpActivity, view: View) {
            activity.emailSupport()
        }

        @Suppress("UNUSED_PARAMETER")
        private fun onUrlClick(activity: MainHelpActivity, view: View) {
            activity.openSupportUrl()
        }

        @Suppress("UNUSED_PARAMETER")
        private fun onSupportPasscodeClick(activity: MainHelpActivity, view: View) {
            activity.openSupportPasscode()
        }
    }
}
