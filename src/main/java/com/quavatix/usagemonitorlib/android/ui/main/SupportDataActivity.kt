/*
 * Shows support information and launches support tools. onCreate inflates the layout, labels the
 * fields and wires the send-data, keep-alive and compliance buttons. onResume registers a local
 * broadcast receiver and refreshes the displayed values. On a state update the receiver refreshes
 * the display; when server diagnostics complete, it replaces the progress dialog opened by
 * onServerDiagnosticTests with a result message, the two linked by the tag
 * "server_diagnostics_progress". The receiver exists only between onResume and onPause, and
 * unacknowledged broadcasts are requested again right after each registration.
 */
package com.quavatix.usagemonitorlib.android.ui.main

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.View
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.quavatix.usagemonitor.android.UMSDK
import com.quavatix.usagemonitor.android.core.SDKFacade
import com.quavatix.usagemonitor.android.settings.PassiveSettings
import com.quavatix.usagemonitor.androidui.R
import com.quavatix.usagemonitor.androidui.databinding.SupportDataActivityBinding
import com.quavatix.usagemonitorlib.android.ui.baseactivities.BaseActionBarActivity
import com.quavatix.usagemonitorlib.android.ui.utils.AppLogger
import com.quavatix.usagemonitorlib.android.ui.utils.DateFormatter
import com.quavatix.usagemonitorlib.android.ui.utils.EmailSender
import com.quavatix.usagemonitorlib.android.ui.utils.StringResolver
import java.util.Date

/**
 * Support data screen: shows the app version, last upload time and passive settings revision,
 * and offers support actions.
 */
class SupportDataActivity : BaseActionBarActivity() {

    companion object {
    }

    // The app's binding object for the view
    private lateinit var binding: SupportDataActivityBinding

    /**
     * Broadcasts with a handled action, and those with a null action, reach
     * UMSDK.acknowledgeBroadcast after processing; any other action returns before that call.
     */
    private val mMessageReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val action = intent.action
            if (action != null) {
                when (action) {
                    "ACTION_UPDATE_STATE" -> {
                        updateDisplayedInfo()
                    }
                    "ACTION_SERVER_DIAGNOSTIC_TESTS_COMPLETE" -> {
                        // A missing passed extra reads as true, which leads to the no-issues
                        // message; a missing result code becomes an empty string.
                        val allPassed = intent.getBooleanExtra("EXTRA_SERVER_DIAGNOSTIC_TESTS_PASSED",
                                                               true
                        )
                        val result =
                            intent.getStringExtra("EXTRA_SERVER_DIAGNOSTIC_TESTS_RESULT_CODE") ?: ""
                        showServerDiagnosticsResult(allPassed, result)
                    }
                    // Broadcasts with other actions are left unacknowledged
                    else -> return
                }
            }
            UMSDK.acknowledgeBroadcast(intent)
        }
    }

    /**
     * Back presses and outside taps cannot dismiss the dialog; the OK button, with a null
     * listener, just closes it.
     */
    private fun showMessageDialog(msg: String) {
        val builder = MaterialAlertDialogBuilder(this)
        builder
            .setTitle(StringResolver.resolve(R.string.app_name))
            .setMessage(msg)
            .setCancelable(false)
            .setPositiveButton(StringResolver.resolve(R.string.dialog_okay), null)
        builder.show()
    }

    private fun showServerDiagnosticsResult(allPassed: Boolean, resultCode: String) {
        // Closes the progress dialog that onServerDiagnosticTests showed under the same tag, then
        // shows the result.
        MessageDialogFragment.dismissExisting(this, "server_diagnostics_progress")
        showMessageDialog(
            if (allPassed) {
                StringResolver.resolve(R.string.server_diagnostics_no_issues)
            } else {
                // Failure text is the result label, a space, then the code; for example, code
                // "E42" gives the label followed by " E42".
                StringResolver.resolve(R.string.server_diagnostics_result_text) + " " +
                        resultCode
            }
        )
    }

    private fun openCompliance() {
        val intent = Intent(this, ComplianceActivity::class.java)
        startActivity(intent)
    }

    private fun openKeepAliveTesting() {
        val intent = Intent(this, KeepAliveTestingActivity::class.java)
        startActivity(intent)
    }

    private fun sendSupportEmail() {
        val supportEmailAddress = PassiveSettings.getString("supportEmail")
        // When the supportEmail passive setting is null, nothing is sent and no message is shown.
        supportEmailAddress?.let {
            EmailSender.send(this,
                             supportEmailAddress,
                             StringResolver.resolve(R.string.support_data_email_subject),
                             SDKFacade.getSupportEmailBody())
        }
    }

    private fun updateDisplayedInfo() {
        // Starts empty, so the version label stays blank if the package lookup throws.
        var appVersion: String? = ""
        try {
            appVersion = packageManager.getPackageInfo(packageName, 0).versionName
        } catch (e: PackageManager.NameNotFoundException) {
            AppLogger.log("SupportDataActivity exception getting version " + e.message)
        }

        binding.SupportDataAppVersion.text = appVersion

        // The value goes to Date(long), so it is epoch milliseconds; 0 or less is shown as an
        // empty string.
        val cal = UMSDK.lastUploadTime
        val lastUploadTimeString = if (cal > 0L) DateFormatter.format(Date(cal)) else ""
        binding.SupportDataLastUploadTime.text = lastUploadTimeString

        binding.SupportDataPassiveSettingsRevision.text =
            PassiveSettings.getInteger("revision").toString()
    }

    //
    // BaseActionBarActivity Overrides:
    //
    override public fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Inflate the layout and set up the toolbar
        binding = SupportDataActivityBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setupToolbar(binding.topAppBarInclude.topAppBar)
        setTitle(StringResolver.resolve(R.string.title_support_data))

        // Set the label and button texts
        binding.SupportDataAppVersionLabel.text =
               StringResolver.resolve(R.string.support_data_app_version)
        binding.SupportDataLastUploadLabel.text =
               StringResolver.resolve(R.string.support_data_last_upload)
        binding.SupportDataPassiveSettingsLabel.text =
               StringResolver.resolve(R.string.support_data_passive_settings_revision)
        binding.SettingsDataSendDataButton.text =
               StringResolver.resolve(R.string.support_data_send_data_button)
        binding.SettingsDataSendDataButton.setOnClickListener {
            sendSupportEmail()
        }

        // Setup the server diagnostic tests button
        binding.ServerDiagnosticTests.text =
               StringResolver.resolve(R.string.server_diagnostics_support_button)

        // Setup the keep alive tests button
        binding.KeepAliveTests.text =
               StringResolver.resolve(R.string.keep_alive_support_button)
        binding.KeepAliveTests.setOnClickListener {
            openKeepAliveTesting()
        }

        // Setup the compliance data button
        binding.ComplianceDataButton.text =
               StringResolver.resolve(R.string.compliance_data_button)
        binding.ComplianceDataButton.setOnClickListener {
            openCompliance()
        }
    }

    override fun onPause() {
        super.onPause()

        // While unregistered, broadcasts sent when this screen is not in the foreground are not
        // received; onResume registers the receiver again.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver)
    }

    override fun onResume() {
        super.onResume()

        // Register broadcast receiver
        val filters = IntentFilter()
        filters.addAction("ACTION_UPDATE_STATE")
        filters.addAction("ACTION_SERVER_DIAGNOSTIC_TESTS_COMPLETE")
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver, filters)
        // Resends are requested only after the receiver is registered so that they can reach it;
        // the display is then refreshed in case the state changed while paused.
        UMSDK.resendUnacknowledgedBroadcasts()

        // Refresh state
        updateDisplayedInfo()
    }

    /**
     * Shows a progress dialog tagged "server_diagnostics_progress" before starting the tests; the
     * completion broadcast closes it through showServerDiagnosticsResult, but only if the receiver
     * is registered when that broadcast arrives.
     */
    fun onServerDiagnosticTests(view: View) {
        MessageDialogFragment.show(this,
                                   StringResolver.resolve(R.string.server_diagnostics_progress_text),
                                   "server_diagnostics_progress"
        )
        SDKFacade.runServerDiagnosticTests()
    }
}
