package com.quavatix.usagemonitorlib.android.ui.main

import android.os.Bundle
import android.view.View
import com.quavatix.usagemonitor.androidui.R
import com.quavatix.usagemonitor.androidui.databinding.RegistrationHelpActivityBinding
import com.quavatix.usagemonitorlib.android.ui.baseactivities.BaseActionBarActivity
import com.quavatix.usagemonitorlib.android.ui.utils.EmailSender
import com.quavatix.usagemonitorlib.android.ui.utils.StringResolver

/**
 * Help screen for registration problems, offering a support email button and a support URL button.
 * Each button is hidden when its configured string is empty.
 */
class RegistrationHelpActivity : BaseActionBarActivity() {

    private lateinit var binding: RegistrationHelpActivityBinding
    /**
     * Kept from onCreate so the URL button opens the value resolved then. The email, by contrast,
     * is resolved again on each click.
     */
    private var supportUrl: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Inflate our binding and set the content view to the binding's root element
        binding = RegistrationHelpActivityBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // Set up the toolbar and the title
        setupToolbar(binding.topAppBarInclude.topAppBar)
        setTitle(StringResolver.resolve(R.string.title_registration_help))

        // Adjust the UI based on the custom configuration
        binding.regHelpSupportTitle.text = StringResolver.resolve(R.string.reg_help_contact_support_title)
        binding.regHelpSupportText.text = StringResolver.resolve(R.string.reg_help_contact_support_body_text)
        binding.regHelpSupportEmailButton.text = StringResolver.resolve(R.string.reg_help_contact_support_email_button)
        binding.regHelpSupportUrlButton.text = StringResolver.resolve(R.string.reg_help_contact_support_url_button)

        // Adjust the action buttons based on the custom configuration
        val supportEmail = StringResolver.resolve(R.string.pre_registration_support_email)
        supportUrl = StringResolver.resolve(R.string.pre_registration_support_url)
        // The divider is hidden only when neither button will be shown.
        if (supportEmail.isEmpty() && supportUrl.isNullOrEmpty()) {
            binding.buttonDivider.visibility = View.GONE
        }
        if (supportEmail.isEmpty()) {
            binding.regHelpSupportEmailButton.visibility = View.GONE
        } else {
            binding.regHelpSupportEmailButton.setOnClickListener { onEmailButtonClicked(this, it) }
        }
        // A null URL and an empty URL both hide the button. The click listener is attached only
        // for a non-empty URL.
        supportUrl?.let {
            if (it.isNotEmpty()) {
                binding.regHelpSupportUrlButton.setOnClickListener { view -> onUrlButtonClicked(this, view) }
            } else {
                binding.regHelpSupportUrlButton.visibility = View.GONE
            }
        } ?: run {
            binding.regHelpSupportUrlButton.visibility = View.GONE
        }
    }

    /**
     * Handler for when the user pressed the Send Support Email button
     *
     * @param activity The Registration Help Activity
     * @param view The view that was clicked on
     */
    private fun onEmailButtonClicked(activity: RegistrationHelpActivity, view: View?) {
        activity.sendSupportEmail()
    }

    /**
     * Handler for when the user pressed the Open Support URL button
     *
     * @param activity The Registration Help Activity
     * @param view The view that was clicked on
     */
    private fun onUrlButtonClicked(activity: RegistrationHelpActivity, view: View?) {
        activity.openSupportUrl()
    }

    /**
     * Sends the support email
     */
    private fun sendSupportEmail() {
        val supportEmail = StringResolver.resolve(R.string.pre_registration_support_email)
        // Subject and body are left empty.
        EmailSender.sendEmail(this, supportEmail, String(), String())
    }

    /**
     * Opens the support URL
     */
    private fun openSupportUrl() {
        // Does nothing when no URL was resolved.
        supportUrl?.let {
            EmailSender.openUrl(this, it)
        }
    }
}
