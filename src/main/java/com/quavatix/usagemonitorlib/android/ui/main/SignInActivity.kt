/*
 * Runs the sign-in form. onCreate inflates the view binding, reads the register_with_password flag
 * and hands off to setupViews. setupViews sets the hints, shows or hides the password field, wires
 * the register, help and language buttons, and makes Enter on the last visible field submit.
 * Submitting completes a bare invite code with the configured suffix, validates the e-mail address
 * and, when enabled, the password, then disables the form and calls the inherited register.
 * registerWithPassword is read by both setupViews and submitRegistration, so it must be set before
 * either runs, and the form stays disabled until finishRegistrationStep re-enables it.
 */
package com.quavatix.usagemonitorlib.android.ui.main

import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import com.quavatix.usagemonitor.android.core.SDKFacade
import com.quavatix.usagemonitor.androidui.R
import com.quavatix.usagemonitor.androidui.databinding.SignInActivityBinding
import com.quavatix.usagemonitorlib.android.ui.utils.CredentialValidator
import com.quavatix.usagemonitorlib.android.ui.utils.StringResolver
import org.json.JSONArray
import org.json.JSONObject

/**
 * Sign-in screen: collects an e-mail address or invite code (and a password when enabled)
 * and starts registration.
 */
class SignInActivity : RegistrationBaseActivity() {

    companion object {
    }

    // Private fields
    private var registerWithPassword = false

    // The app's binding object for the view
    private lateinit var binding: SignInActivityBinding

    private fun setupViews(savedInstanceState: Bundle?) {
        // Hints for the text fields
        binding.emailAddressInputLayout.hint =
               StringResolver.resolve(R.string.reg_email_or_invite_code_hint)
        // When the field is GONE it is removed from the layout, so the e-mail field becomes the
        // last field and gets the Enter handler below.
        if (registerWithPassword) {
            binding.passwordTextInputLayout.visibility = View.VISIBLE
            binding.passwordTextInputLayout.hint =
                   StringResolver.resolve(R.string.reg_password_hint)
        } else {
            binding.passwordTextInputLayout.visibility = View.GONE
        }
        // Restores the typed text as soon as the views exist; the framework's own later call to
        // onRestoreInstanceState writes the same values again.
        savedInstanceState?.let { onRestoreInstanceState(it) }

        // Setup register button
        setupRegisterButton()

        // Setup support links
        setupSupportLinks()

        // Setup bricklink links
        setupBricklinkLink()

        // Pressing Enter on the last field submits the form
        val editText = if (registerWithPassword) {
            binding.passwordTextInputEditText
        } else {
            binding.emailAddressInputEditText
        }
        // Only the key-down half of Enter submits, so one press (down then up) triggers one
        // submission; returning true consumes the key so the field does not also take it as input.
        editText.setOnKeyListener { _, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_ENTER && event.action == KeyEvent.ACTION_DOWN) {
                onSubmitClicked()
                true
            } else {
                false
            }
        }
    }

    /**
     * Disabling the fields and button while a registration is in flight stops a second submit;
     * finishRegistrationStep turns them back on.
     */
    private fun setFieldsEnabled(enabled: Boolean) {
        binding.emailAddressInputLayout.isEnabled = enabled
        binding.passwordTextInputLayout.isEnabled = enabled
        binding.registerHelpButton.isEnabled = enabled
        binding.registerButton.isEnabled = enabled
    }

    /**
     * Builds one entry of the language list; for example, ("es", "Español") gives
     * {"languageCode":"es","displayString":"Español"}.
     */
    private fun languageJson(code: String, language: String): JSONObject {
        val languageJson = JSONObject()
        languageJson.put("languageCode", code)
        languageJson.put("displayString", language)
        return languageJson
    }

    private fun openRegistrationHelp() {
        val intent = Intent(this, RegistrationHelpActivity::class.java)
        startActivity(intent)
    }

    private fun onSubmitClicked() {
        submitRegistration()
    }

    private fun submitRegistration() {
        var userName: String
        var password: String

        // The trim predicate strips every character up to and including the space from both ends,
        // so control characters go as well as padding; " ABC123 " becomes "ABC123".
        userName = binding.emailAddressInputEditText.text.toString().trim { it <= ' ' }

        // append on domain name if userName does not contain an '@' character:
        if (!userName.contains("@")) {
            // Input without an '@' is treated as an invite code and completed with this suffix, so
            // "ABC123" becomes "ABC123@" followed by the suffix; an empty suffix leaves the code
            // as typed, and it then goes through the same e-mail check.
            val domain = StringResolver.resolve(R.string.invite_code_suffix)
            if (domain.isNotEmpty()) {
                userName += "@$domain"
            }
        }

        // Read even when the password field is hidden; in that case it is not validated but is
        // still passed to register.
        password = binding.passwordTextInputEditText.text.toString()

        if (!CredentialValidator.isValidEmail(userName)) {
            showErrorDialog(StringResolver.resolve(R.string.register_email_address_not_valid))
            return
        }
        if (registerWithPassword) {
            if (!CredentialValidator.isValidPassword(password)) {
                showErrorDialog(StringResolver.resolve(R.string.register_password_not_valid))
                return
            }
        }
        // Each validation failure returns earlier with a dialog and leaves the form enabled; only
        // input that passes disables the form before registering.
        setFieldsEnabled(false)
        register(userName, password)
    }

    private fun showLanguageDialog() {
        val languages = JSONArray()
        languages.put(languageJson("en", "English"))
        languages.put(languageJson("es", "Español"))

        val languageDialog =
            LanguageSelectionDialogFragment(languages.toString())

        val fragmentManager = supportFragmentManager
        languageDialog.show(fragmentManager, "LANGUAGE_DIALOG")
    }

    private fun setupSupportLinks() {
        val supportEmailAddress = resources.getString(R.string.pre_registration_support_email)
        val supportEmailUrl = resources.getString(R.string.pre_registration_support_url)
        // Help is offered when either the support address or the support URL resource is
        // non-blank; otherwise INVISIBLE hides the label and button but keeps their space in the
        // layout.
        if (supportEmailAddress.isNotBlank() || supportEmailUrl.isNotBlank()) {
            binding.registerHelpLabel.text = StringResolver.resolve(R.string.reg_having_trouble)
            binding.registerHelpButton.text = StringResolver.resolve(R.string.reg_contact_support)
            binding.registerHelpButton.setOnClickListener { openRegistrationHelp() }
        } else {
            binding.registerHelpLabel.visibility = View.INVISIBLE
            binding.registerHelpButton.visibility = View.INVISIBLE
        }
    }

    private fun setupBricklinkLink() {
        // The language button is shown only when SDKFacade.isBricklink() is true; INVISIBLE keeps
        // its space otherwise.
        if (SDKFacade.isBricklink()) {
            binding.languageButton.visibility = View.VISIBLE
            binding.languageButton.setOnClickListener {
                showLanguageDialog()
            }
        } else {
            binding.languageButton.visibility = View.INVISIBLE
        }
    }

    private fun setupRegisterButton() {
        binding.registerButton.text = StringResolver.resolve(R.string.reg_reg_btn)
        binding.registerButton.setOnClickListener {
            onSubmitClicked()
        }
    }

    //
    // AppCompatActivity Overrides:
    //
    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = SignInActivityBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // Must be read before setupViews, which uses it to pick the password field's visibility
        // and the field that handles Enter.
        registerWithPassword = resources.getBoolean(R.bool.register_with_password)
        setupViews(savedInstanceState)
    }

    public override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)

        val emailAddress = savedInstanceState.getString("email_address")
        val password = savedInstanceState.getString("password")
        if (emailAddress != null) {
            binding.emailAddressInputEditText.setText(emailAddress)
        }
        if (password != null) {
            binding.passwordTextInputEditText.setText(password)
        }
    }

    public override fun onSaveInstanceState(savedInstanceState: Bundle) {
        // Stores both field texts under the same keys that onRestoreInstanceState reads back,
        // before the superclass saves its own state.
        savedInstanceState.putString(
            "email_address",
            binding.emailAddressInputEditText.text.toString()
        )
        savedInstanceState.putString("password", binding.passwordTextInputEditText.text.toString())
        super.onSaveInstanceState(savedInstanceState)
    }

    //
    // RegistrationBaseActivity Overrides
    //
    override fun finishRegistrationStep() {
        // Re-enables the form that submitRegistration disabled, so the user can correct the input
        // and submit again.
        setFieldsEnabled(true)
    }

    override fun onRegistrationComplete() {
        // RESULT_FIRST_USER tells the launching activity that registration finished here, unlike a
        // plain back press, which leaves the default RESULT_CANCELED.
        setResult(RESULT_FIRST_USER)
        finish()
    }

    override fun startZeroConfigFallback() {
        // Closes without setting a result, so the caller receives the default RESULT_CANCELED.
        finish()
    }
}
