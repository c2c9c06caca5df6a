/*
 * Hosts the account meter setup web view that connects or disconnects one service, chosen by the
 * "service_id" and "service_processor_mode" intent extras. onCreate inflates the binding, wires
 * the toolbar, help, continue and banner buttons, and hands the web view to setupWebView. The UI
 * overrides (progress bar, status text, error banner, profile selection) all go through the
 * lateinit binding and banner, so they depend on onCreate having run. The profileName field is
 * shared state: selectProfile sets it, resetProfileSelection clears it, and the help dialog and
 * diagnostics read it.
 */
package com.quavatix.usagemonitorlib.android.ui.accountmeter

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.webkit.WebSettings
import com.google.android.material.card.MaterialCardView
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.quavatix.accountmeter.sdk.external.AccountMeterFacade
import com.quavatix.accountmeter.sdk.external.AccountMeterSetupActivity
import com.quavatix.accountmeter.sdk.external.ProfileData
import com.quavatix.usagemonitor.android.core.SDKFacade
import com.quavatix.usagemonitor.androidui.R
import com.quavatix.usagemonitor.androidui.databinding.AccountmeterWebviewActivityBinding
import com.quavatix.usagemonitorlib.android.ui.baseactivities.ActivityHelper
import com.quavatix.usagemonitorlib.android.ui.main.MainActivity
import com.quavatix.usagemonitorlib.android.ui.utils.StringResolver
import com.quavatix.usagemonitorlib.android.ui.utils.ThemeUtils

/**
 * Displays the Account Meter login web views for connecting and disconnecting services.
 */
class WebViewActivity : AccountMeterSetupActivity() {
    /**
     * Assigned near the end of onCreate from the included banner layout's root. Its visibility is
     * toggled by showTopError, hideTopError and the banner's OK button.
     */
    private lateinit var banner: MaterialCardView
    private lateinit var binding: AccountmeterWebviewActivityBinding
    /**
     * Captured once in onCreate and reused by every onResume check. It therefore holds the display
     * language tag from when the activity was created.
     */
    private var languageTag: String = ""
    /**
     * An empty value means no profile is selected.
     */
    private var profileName: String = ""

    companion object

    private fun showDataSentDialog() {
        MaterialAlertDialogBuilder(this)
            .setTitle(StringResolver.resolve(R.string.data_sent_dialog_title))
            .setMessage(StringResolver.resolve(R.string.data_sent_dialog_message))
            .setPositiveButton(StringResolver.resolve(R.string.dialog_okay), null)
            .show()
    }

    private fun showHelpDialog() {
        val list = StringResolver.resolve(R.string.help_dialog_reported_fields)
        val profileMessage = StringResolver.format(R.string.help_dialog_profile_message, profileName)
        val baseMessage = StringResolver.resolve(R.string.help_dialog_description)
        // With a profile named "Home", the message is the profile line, a blank line, then the
        // description with the field list appended directly. With an empty name, only the
        // description and list appear.
        val message = if (profileName.isNotEmpty()) {
            "$profileMessage\n\n$baseMessage$list"
        } else {
            "$baseMessage$list"
        }

        MaterialAlertDialogBuilder(this)
            .setTitle(StringResolver.resolve(R.string.help_dialog_title))
            .setMessage(message)
            .setPositiveButton(StringResolver.resolve(R.string.dialog_button_send)) { _, _ ->
                sendDiagnosticData()
            }
            .setNegativeButton(StringResolver.resolve(R.string.dialog_button_cancel), null)
            .show()
    }

    private fun showLoginHelpDialog() {
        MaterialAlertDialogBuilder(this)
            .setTitle(StringResolver.resolve(R.string.log_in_help_dialog_title))
            .setMessage(
                StringResolver.format(
                    R.string.log_in_help_dialog_message,
                    StringResolver.resolve(R.string.app_name)
                )
            )
            .setPositiveButton(StringResolver.resolve(R.string.dialog_okay), null)
            .show()
    }

    /**
     * Maps the four WebSettings cache constants to readable names. Any other value is printed as
     * its number, so 5 becomes "5".
     */
    private fun cacheModeName(cacheMode: Int): String {
        return when (cacheMode) {
            WebSettings.LOAD_DEFAULT -> "LOAD_DEFAULT"
            WebSettings.LOAD_CACHE_ELSE_NETWORK -> "LOAD_CACHE_ELSE_NETWORK"
            WebSettings.LOAD_NO_CACHE -> "LOAD_NO_CACHE"
            WebSettings.LOAD_CACHE_ONLY -> "LOAD_CACHE_ONLY"
            else -> cacheMode.toString()
        }
    }

    /**
     * Takes a snapshot of the web view's settings and state for diagnostics. It records only
     * whether the profile name is empty, never the name itself; a null title or URL appears as
     * "null" in the text.
     */
    private fun buildDiagnosticsInfo(profileName: String): String {
        val webView = binding.webView
        val title = webView.title
        val continueButtonIsVisible = (binding.continueButton.visibility == View.VISIBLE)
        val profileNameIsEmpty = profileName.isEmpty()
        val currentUrl = webView.url
        val originalUrl = webView.originalUrl
        val pageProgress = webView.progress
        val javaScriptEnabled = webView.settings.javaScriptEnabled
        val cacheMode = webView.settings.cacheMode
        val privateBrowsingEnabled = webView.isPrivateBrowsingEnabled
        val domStorageEnabled = webView.settings.domStorageEnabled
        val userAgent = webView.settings.userAgentString

        return "title: $title, continueButtonIsVisible: $continueButtonIsVisible, " +
            "profileNameIsEmpty: $profileNameIsEmpty, currentUrl: $currentUrl, " +
            "originalUrl: $originalUrl, pageProgress: $pageProgress, " +
            "javaScriptEnabled: $javaScriptEnabled, cacheMode: ${cacheModeName(cacheMode)}, " +
            "privateBrowsingEnabled: $privateBrowsingEnabled, domStorageEnabled: $domStorageEnabled, " +
            "userAgent: $userAgent"
    }

    /**
     * The confirmation dialog is shown straight after reportDiagnostics returns, with no check of
     * any result.
     */
    private fun sendDiagnosticData() {
        reportDiagnostics(
            "User send diagnostic data from screen",
            buildDiagnosticsInfo(profileName)
        )
        showDataSentDialog()
    }


    /**
     * checkedItems is indexed in parallel with options and profileList. On Continue, the IDs are
     * collected in list order: with three profiles and indices 0 and 2 ticked, it passes the first
     * and third internalId. If nothing is ticked, the list is empty.
     */
    private fun showProfileSelectionDialog(profileList: ArrayList<ProfileData>) {

        val options = profileList.map { it.name }.toTypedArray()
        val checkedItems = BooleanArray(options.size) { false }
        val selectedProfileIds = ArrayList<String>()

        MaterialAlertDialogBuilder(this)
            .setTitle(StringResolver.resolve(R.string.account_meter_select_profiles_dialog_title))
            .setMultiChoiceItems(options, checkedItems) { _, which, isChecked ->
                checkedItems[which] = isChecked
            }
            .setCancelable(false)
            .setPositiveButton(StringResolver.resolve(R.string.continue_button_label)) { _, _ ->
                checkedItems.forEachIndexed { index, checked ->
                    if (checked) {
                        // Profiles are identified by internalId, not by the display name shown in
                        // the dialog.
                        selectedProfileIds.add(profileList[index].internalId)
                    }
                }
                onProfilesSelected(binding.webView, selectedProfileIds)
            }
            .setNegativeButton(StringResolver.resolve(R.string.cancel_button_label)) { _, _ ->
                this.finish()
            }
            .show()
    }

    /**
     * Restores the state from before a selection: the continue button is hidden, login help is
     * shown and the chosen name is cleared.
     */
    override fun resetProfileSelection() {
        binding.continueButton.visibility = View.INVISIBLE
        binding.loginHelpButton.visibility = View.VISIBLE
        profileName = ""
    }

    override fun showProfileSelection(profiles: ArrayList<ProfileData>) {
        // The dialog appears only for two or more profiles. A single profile or an empty list
        // shows nothing here.
        if (profiles.size > 1)
            showProfileSelectionDialog(profiles)
    }

    override fun selectProfile(profileName: String) {
        binding.loginHelpButton.visibility = View.INVISIBLE
        binding.continueButton.visibility = View.VISIBLE
        // The parameter shadows the field, so the this. qualifier is needed to store the name.
        this.profileName = profileName

        // An empty name gets the generic continue label. Otherwise the label is formatted as
        // "continue as" with the name.
        if (profileName.isEmpty()) {
            binding.continueButton.text =
                StringResolver.resolve(R.string.continue_button_label)
        } else {
            binding.continueButton.text = StringResolver.format(
                R.string.continue_as_profile_button_label, profileName
            )
        }
    }

    override fun setWebPortalStatusText(message: String) {
        binding.statusText.text = message
        binding.statusText.visibility = View.VISIBLE
    }

    override fun showTopError(message: String) {
        banner.visibility = View.VISIBLE
        binding.bannerInclude.description.text = message
    }

    /**
     * GONE, unlike INVISIBLE, frees the banner's layout space.
     */
    override fun hideTopError() {
        banner.visibility = View.GONE
    }

    override fun stopProgressBar() {
        binding.progressIndicator.hide()
    }

    override fun startProgressBar() {
        binding.progressIndicator.show()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ActivityHelper.excludeFromRecents(this)
        languageTag = SDKFacade.getDisplayLanguageTag()
        // The binding must be inflated before any override or listener below touches its views.
        binding = AccountmeterWebviewActivityBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // A missing extra becomes an empty service ID. That empty ID is used both for the display
        // name lookup and for setupWebView.
        val serviceId = this.intent.getStringExtra("service_id") ?: ""
        val toolbar = binding.topAppBarInclude.topAppBar
        setSupportActionBar(toolbar)
        title = AccountMeterFacade
            .getServiceDisplayData(serviceId).displayName
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        binding.progressIndicator.contentDescription =
            StringResolver.resolve(R.string.progress_indicator_desc)
        // The indicator stays hidden until startProgressBar is called.
        binding.progressIndicator.hide()

        toolbar.setNavigationOnClickListener {
            // Back reports diagnostics with no details and finishes without calling
            // onConnectionFinished.
            reportDiagnostics("User pressed Back button during connection", null)
            finish()
        }

        // Initialise the WebView to connect or disconnect the selected service.
        val processorMode = if (intent.getStringExtra("service_processor_mode") == "connect") {
            ProcessorMode.CONNECT
        } else {
            ProcessorMode.DISCONNECT
        }

        // Only the exact extra "connect" selects CONNECT. A missing or any other value means
        // DISCONNECT.
        setupWebView(binding.webView, serviceId, processorMode)

        // The theme is applied after setupWebView has configured the view.
        ThemeUtils.applyTheme(binding.webView)

        binding.loginHelpButton.text =
            StringResolver.resolve(R.string.login_help_button_label)

        binding.loginHelpButton.setOnClickListener {
            showLoginHelpDialog()
        }

        binding.helpButton.text = StringResolver.resolve(R.string.profile_help_button_label)

        binding.helpButton.setOnClickListener {
            showHelpDialog()
        }

        // Initially hide the continue button.
        binding.continueButton.visibility = View.INVISIBLE

        // Handle continue button.
        binding.continueButton.setOnClickListener {
            // onConnectionFinished runs before MainActivity is started. This activity is not
            // finished here.
            onConnectionFinished()
            // Return to main screen.
            val intent = Intent(this, MainActivity::class.java)
            startActivity(intent)
        }


        banner = binding.bannerInclude.root
        binding.bannerInclude.okButton.text =
            StringResolver.resolve(R.string.dialog_okay)
        binding.bannerInclude.okButton.setOnClickListener {
            banner.visibility = View.GONE
        }
    }

    override fun onResume() {
        super.onResume()
        // Each resume re-enforces guest and language rules, using the tag stored in onCreate.
        ActivityHelper.enforceGuestAndLanguage(this, false, languageTag)
    }

}
