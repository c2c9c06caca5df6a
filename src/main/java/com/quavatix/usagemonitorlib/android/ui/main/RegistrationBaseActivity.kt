/*
 * Drives automatic user registration as a small integer state machine shared by a broadcast
 * receiver, permission callbacks and dialogs. restartZeroConfig resets zeroConfigState, and
 * resumeZeroConfig walks it from the network check to permissions to referrer registration. Each
 * SDK result arrives as a local broadcast. Failures advance the state until it reaches the value
 * shared by fallback and completion, where the subclass's startZeroConfigFallback takes over.
 * Explicit registration through register, or a client identifier choice, ends in
 * onRegistrationComplete or finishRegistrationStep on the subclass. The receiver is live only
 * between onResume and onPause, and the state survives recreation through the saved instance
 * state.
 */
package com.quavatix.usagemonitorlib.android.ui.main

import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.quavatix.usagemonitor.android.UMSDK
import com.quavatix.usagemonitor.android.core.SDKFacade
import com.quavatix.usagemonitor.androidui.R
import com.quavatix.usagemonitorlib.android.ui.onboarding.GuidanceTextActivity
import com.quavatix.usagemonitorlib.android.ui.utils.AppLogger
import com.quavatix.usagemonitorlib.android.ui.utils.PermissionRequester
import com.quavatix.usagemonitorlib.android.ui.utils.StringResolver
import com.quavatix.accountmeter.sdk.external.AccountMeterFacade
import kotlin.system.exitProcess

/**
 * Base class containing logic to automatically register the user
 * using zero config.
 */
abstract class RegistrationBaseActivity : BottomNavigationActivity() {

    /**
     * Current step, one of the STATE_ constants. Values below STATE_REGISTRATION_COMPLETE mean
     * zero config is still running, and onRegistrationFailed uses this to choose between advancing
     * the flow and showing an error.
     */
    private var zeroConfigState = 0

    /**
     * Holds a permission result until onPostResume, when the receiver registered in onResume is in
     * place to catch the broadcasts that the resumed flow triggers.
     */
    private var hasPendingResult = false
    private var pendingRequestCode = 0
    private var pendingResultCode = 0
    private var pendingData: Intent? = null

    /**
     * Created in a property initializer so it is registered before the activity starts, as the
     * Activity Result API requires. The returned ActivityResult is ignored: any return from the
     * guidance screen leads to the runtime permission request.
     */
    private val permissionLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            onRequestZeroConfigPermissions(this, result)
        }

    private fun onRegistrationSucceeded() {
        AppLogger.log("RegistrationBaseActivity.handleRegistrationSucceededBroadcast")
        if (AccountMeterFacade.hasClientId()) {
            AccountMeterFacade.shutdown()
        }
        // Both progress dialogs are dismissed because success can follow either zero config or
        // explicit registration.
        MessageDialogFragment.dismissExisting(this, ZERO_CONFIG_PROGRESS_DIALOG)
        MessageDialogFragment.dismissExisting(this, REGISTRATION_PROGRESS_DIALOG)
        // Marks the flow complete before the subclass hook runs, so a later failure broadcast is
        // handled as an error dialog rather than as a zero-config step.
        zeroConfigState = STATE_REGISTRATION_COMPLETE
        onRegistrationComplete()
    }

    protected abstract fun onRegistrationComplete()

    private fun onRegistrationFailed(errorCode: Int) {
        AppLogger.log("RegistrationBaseActivity.handleRegistrationFailedBroadcast mZeroConfigState = $zeroConfigState")
        // Zero config is still running, so the failed step is skipped. For example, a referrer
        // failure at state 2 becomes 3, which is not below STATE_REGISTRATION_COMPLETE, so the
        // subclass fallback starts; at 0 or 1 the flow resumes at the next step instead.
        if (zeroConfigState < STATE_REGISTRATION_COMPLETE) {
            MessageDialogFragment.dismissExisting(this, ZERO_CONFIG_PROGRESS_DIALOG)
            zeroConfigState++
            if (zeroConfigState < STATE_REGISTRATION_COMPLETE) {
                resumeZeroConfig()
            } else {
                startZeroConfigFallback()
            }
        } else {
            // The state is complete, so the failure came from register or a client identifier
            // selection; the error code picks the message, and codes outside 0 to 3 get the same
            // message as 3.
            MessageDialogFragment.dismissExisting(this, REGISTRATION_PROGRESS_DIALOG)
            when (errorCode) {
                0 -> {
                    showErrorDialog(
                        StringResolver.resolve(R.string.register_errormessage_invalidcredentials)
                    )
                }
                1 -> {
                    // Network failures get a dialog that also offers to run server diagnostics.
                    showNetworkErrorDialog()
                }
                2 -> {
                    StringResolver.resolve(R.string.register_errormessage_unknownresponse)
                    showErrorDialog(
                        StringResolver.resolve(R.string.register_errormessage_unknownresponse)
                    )
                }
                3 -> {
                    showErrorDialog(
                        StringResolver.resolve(R.string.register_errormessage_errorresponse)
                    )
                }
                else -> {
                    showErrorDialog(
                        StringResolver.resolve(R.string.register_errormessage_errorresponse)
                    )
                }
            }
            // Runs after the dialog is shown for every error code, so the subclass moves on
            // whatever the reason.
            finishRegistrationStep()
        }
    }

    private fun onRequestZeroConfigPermissions(activity: RegistrationBaseActivity, result: ActivityResult) {
        // Requests the permissions the SDK lists for zero config; the answer comes back in
        // onRequestPermissionsResult under REQUEST_CODE_ZERO_CONF_PERMISSIONS.
        PermissionRequester.request(activity, SDKFacade.getAndroidPermissionsForZeroConfig(), REQUEST_CODE_ZERO_CONF_PERMISSIONS)
    }

    private fun onConnectionRetry(activity: RegistrationBaseActivity, di: DialogInterface, i: Int) {
        // Retry repeats the current state, which is still the connectivity check because the state
        // was not advanced while the connection was missing.
        resumeZeroConfig()
    }

    private fun onConnectionDialogClose(activity: RegistrationBaseActivity, di: DialogInterface, i: Int) {
        exitIfNotRegistered()
    }

    private fun onRunDiagnosticsClick(activity: RegistrationBaseActivity, di: DialogInterface, i: Int) {
        startServerDiagnostics()
    }

    private fun onClientIdentifierSelected(values: Array<String>?, activity: RegistrationBaseActivity, di: DialogInterface, i: Int) {
        // i is the tapped item's position in the same array shown in the dialog. The progress
        // dialog is shown before the SDK call so the result broadcast can dismiss it.
        values?.get(i)?.let {
            showRegisterProgress()
            UMSDK.selectClientIdentifier(it)
        }
    }

    private fun showRegisterProgress() {
        MessageDialogFragment.show(
            this,
            StringResolver.resolve(R.string.register_progress_message),
            REGISTRATION_PROGRESS_DIALOG
        )
    }

    private fun showZeroConfigProgress() {
        MessageDialogFragment.show(
            this,
            StringResolver.resolve(R.string.zero_config_progress_message),
            ZERO_CONFIG_PROGRESS_DIALOG
        )
    }

    private fun startServerDiagnostics() {
        MessageDialogFragment.show(
            this,
            StringResolver.resolve(R.string.server_diagnostics_progress_text),
            SERVER_DIAGNOSTIC_TESTS_PROGRESS_DIALOG
        )
        // The progress dialog uses its own tag so showServerDiagnosticsResult can dismiss it when
        // the completion broadcast arrives.
        SDKFacade.runServerDiagnosticTests()
    }

    private fun exitIfNotRegistered() {
        if (!UMSDK.isUserRegistered()) {
            // Terminates the whole process with status 0, not only this activity.
            exitProcess(0)
        } else {
            finishRegistrationStep()
        }
    }

    /**
     * Advances the zero config flow according to the current state.
     */
    private fun resumeZeroConfig() {
        AppLogger.log("RegistrationBaseActivity.resumeZeroConfig state = $zeroConfigState")
        when (zeroConfigState) {
            // Incremented before the permission check, so after the permission round trip the flow
            // goes straight to the referrer step whether or not permissions were granted.
            STATE_ZERO_CONFIG_PERMISSIONS -> {
                zeroConfigState++
                if (!SDKFacade.haveAllPermissionsForZeroConfig(this)) {
                    AppLogger.log("RegistrationBaseActivity.startZeroConfig - permissions needed")
                    val title = StringResolver.resolve(R.string.zero_config_guidance_title)
                    val bodyText = StringResolver.resolve(R.string.zero_config_guidance_body_text)
                    val nextButtonText = StringResolver.resolve(R.string.onboarding_next_button_label)
                    // Launched through permissionLauncher, so returning from the guidance screen
                    // triggers the permission request.
                    GuidanceTextActivity.start(this, title, bodyText, null, nextButtonText, permissionLauncher)
                } else {
                    resumeZeroConfig()
                }
            }
            STATE_ZERO_CONFIG_REFERRER -> {
                // The progress dialog stays up until a success, failure or client identifier
                // broadcast dismisses it.
                showZeroConfigProgress()
                SDKFacade.registerWithZeroConfigFromReferrer()
            }
            // Shares value 0 with STATE_ZERO_CONFIG_START, so this is the first step after
            // restartZeroConfig. Without a connection, the state stays at 0 and the dialog waits
            // for Retry or Close.
            STATE_NETWORK_CONNECTIVITY -> {
                if (SDKFacade.haveNetworkConnection(this)) {
                    zeroConfigState++
                    resumeZeroConfig()
                } else {
                    val dialog = MaterialAlertDialogBuilder(this)
                    dialog.setTitle(StringResolver.resolve(R.string.app_name))
                        .setMessage(StringResolver.resolve(R.string.connection_dialog_message))
                        .setCancelable(false)
                        .setPositiveButton(
                            StringResolver.resolve(R.string.connection_dialog_retry)
                        ) { di, i -> onConnectionRetry(this, di, i) }
                        .setNegativeButton(
                            StringResolver.resolve(R.string.connection_dialog_close)
                        ) { di, i -> onConnectionDialogClose(this, di, i) }
                    dialog.show()
                }
            }
            else -> {
                // Any state not handled above, 3 or more, ends in the fallback.
                zeroConfigState = STATE_ZERO_CONFIG_FALLBACK
                startZeroConfigFallback()
            }
        }
    }

    protected abstract fun startZeroConfigFallback()

    protected fun restartZeroConfig() {
        // Entry point for subclasses; resetting to 0 makes the flow begin with the connectivity
        // check.
        zeroConfigState = STATE_ZERO_CONFIG_START
        resumeZeroConfig()
    }

    protected abstract fun finishRegistrationStep()

    protected fun showErrorDialog(message: String) {
        val dialog = MaterialAlertDialogBuilder(this)
        dialog.setTitle(StringResolver.resolve(R.string.app_name))
            .setMessage(message)
            .setCancelable(false)
            .setPositiveButton(StringResolver.resolve(R.string.dialog_okay), null)
        dialog.show()
    }

    private fun showNetworkErrorDialog() {
        val dialog = MaterialAlertDialogBuilder(this)
        dialog.setTitle(StringResolver.resolve(R.string.app_name))
            .setMessage(StringResolver.resolve(R.string.register_errormessage_network_io_error))
            .setCancelable(false)
            .setPositiveButton(StringResolver.resolve(R.string.dialog_okay), null)
            .setNegativeButton(
                StringResolver.resolve(R.string.server_diagnostics_button_label)
            ) { di, i -> onRunDiagnosticsClick(this, di, i) }
        dialog.show()
    }

    private fun showServerDiagnosticsResult(testsPassed: Boolean, resultCode: String) {
        MessageDialogFragment.dismissExisting(this, SERVER_DIAGNOSTIC_TESTS_PROGRESS_DIALOG)
        // On failure the message is the result text, a space, then the broadcast's code, which is
        // empty when that extra is missing.
        val testInfo =
            if (testsPassed)
                StringResolver.resolve(R.string.server_diagnostics_no_issues)
            else
                "${StringResolver.resolve(R.string.server_diagnostics_result_text)} $resultCode"
        showErrorDialog(testInfo)
    }

    protected fun register(emailAddress: String, password: String) {
        // Setting the complete state first sends any later failure broadcast to the error dialogs
        // rather than advancing zero config.
        zeroConfigState = STATE_REGISTRATION_COMPLETE
        showRegisterProgress()
        UMSDK.register(emailAddress, password)
    }

    /**
     * Only the permission path calls this, always with result code 0 and no data.
     */
    private fun storeActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        hasPendingResult = true
        pendingRequestCode = requestCode
        pendingResultCode = resultCode
        pendingData = data
    }

    private fun resumePendingResult(requestCode: Int, resultCode: Int, data: Intent?) {
        hasPendingResult = false
        // Only the zero-config permission request code resumes the flow; the stored result code
        // and data are not used.
        if (requestCode == REQUEST_CODE_ZERO_CONF_PERMISSIONS) {
            resumeZeroConfig()
        }
    }

    private fun showClientIdentifierDialog(screenTitle: String?, clientIdentifierValues: Array<String>?) {
        // With no identifier values there is nothing to choose, so registration is treated as
        // complete and the subclass moves on.
        if (clientIdentifierValues != null) {
            MaterialAlertDialogBuilder(this)
                .setTitle(screenTitle)
                .setItems(clientIdentifierValues) { di, i ->
                    onClientIdentifierSelected(clientIdentifierValues, this, di, i)
                }.show()
        } else {
            zeroConfigState = STATE_REGISTRATION_COMPLETE
            finishRegistrationStep()
        }
    }

    private fun handleSelectClientIdentifier(screenTitle: String?, clientIdentifierValues: Array<String>?) {
        MessageDialogFragment.dismissExisting(this, ZERO_CONFIG_PROGRESS_DIALOG)
        MessageDialogFragment.dismissExisting(this, REGISTRATION_PROGRESS_DIALOG)
        showClientIdentifierDialog(screenTitle, clientIdentifierValues)
    }

    private val messageReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // Intents without an action are ignored and not acknowledged.
            val action = intent.action ?: return
            AppLogger.log("RegistrationBaseActivity received broadcast $action")
            when (action) {
                "ACTION_REGISTRATION_SUCCEEDED" -> {
                    onRegistrationSucceeded()
                }

                "ACTION_REGISTRATION_FAILED" -> {
                    // A missing failure reason defaults to 3, which shows the generic
                    // error-response message.
                    val errorCode = intent.getIntExtra("EXTRA_REGISTRATION_FAILURE_REASON", 3)
                    onRegistrationFailed(errorCode)
                }

                "ACTION_SERVER_DIAGNOSTIC_TESTS_COMPLETE" -> {
                    // A missing passed flag counts as passed, which shows the no-issues message.
                    val testsPassed = intent.getBooleanExtra("EXTRA_SERVER_DIAGNOSTIC_TESTS_PASSED", true)
                    val errorCode = intent.getStringExtra("EXTRA_SERVER_DIAGNOSTIC_TESTS_RESULT_CODE") ?: ""
                    showServerDiagnosticsResult(testsPassed, errorCode)
                }

                "ACTION_SELECT_CLIENT_IDENTIFIER" -> {
                    val screenTitle = intent.getStringExtra("EXTRA_SCREEN_TITLE")
                    val clientIdentifierValues = intent.getStringArrayExtra("EXTRA_CLIENT_IDENTIFIER_VALUES")
                    handleSelectClientIdentifier(screenTitle, clientIdentifierValues)
                }

                else -> return
            }
            // Reached only for the four handled actions; any other action returns above without
            // acknowledgement.
            UMSDK.acknowledgeBroadcast(intent)
        }
    }

    // region Activity methods

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onPause() {
        super.onPause()
        // Unregistered while paused; broadcasts sent in the meantime rely on
        // resendUnacknowledgedBroadcasts in onResume.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(messageReceiver)
    }

    override fun onPostResume() {
        super.onPostResume()
        // Runs after onResume, so the receiver is already registered when the deferred permission
        // result resumes the flow.
        if (hasPendingResult) {
            resumePendingResult(pendingRequestCode, pendingResultCode, pendingData)
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == REQUEST_CODE_ZERO_CONF_PERMISSIONS) {
            SDKFacade.onRequestPermissionsResult(permissions, grantResults)
            AppLogger.log("RegistrationBaseActivity.onRequestPermissionsResult REQUEST_CODE_ZERO_CONF_PERMISSIONS")
            // Deferred rather than resumed here; onPostResume picks it up.
            storeActivityResult(requestCode, 0, null)
        }
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        // A missing key defaults to the complete state, so a restore without saved state does not
        // resume zero config.
        zeroConfigState = savedInstanceState.getInt(KEY_ZERO_CONFIG_STATE, STATE_REGISTRATION_COMPLETE)
    }

    override fun onResume() {
        super.onResume()

        val filter = IntentFilter()
        filter.addAction("ACTION_REGISTRATION_SUCCEEDED")
        filter.addAction("ACTION_REGISTRATION_FAILED")
        filter.addAction("ACTION_SELECT_CLIENT_IDENTIFIER")
        filter.addAction("ACTION_SERVER_DIAGNOSTIC_TESTS_COMPLETE")
        LocalBroadcastManager.getInstance(this).registerReceiver(messageReceiver, filter)
        // Called after the receiver is registered so broadcasts not yet acknowledged can reach it.
        UMSDK.resendUnacknowledgedBroadcasts()
    }

    override fun onSaveInstanceState(savedInstanceState: Bundle) {
        // Stored so onRestoreInstanceState can continue the flow at the same step after the
        // activity is recreated.
        savedInstanceState.putInt(KEY_ZERO_CONFIG_STATE, zeroConfigState)
        super.onSaveInstanceState(savedInstanceState)
    }

    // endregion Activity methods

    companion object {
        private const val REQUEST_CODE_ZERO_CONF_PERMISSIONS = 2

        private const val KEY_ZERO_CONFIG_STATE = "zero_config_state"

        private const val ZERO_CONFIG_PROGRESS_DIALOG = "zc_progress_dialog"
        private const val REGISTRATION_PROGRESS_DIALOG = "registration_progress_dialog"
        private const val SERVER_DIAGNOSTIC_TESTS_PROGRESS_DIALOG = "server_diagnostic_tests_progress_dialog"

        /**
         * START and NETWORK_CONNECTIVITY share 0, and REGISTRATION_COMPLETE equals FALLBACK (3),
         * so the when in resumeZeroConfig and the comparisons in onRegistrationFailed treat each
         * pair as one state.
         */
        private const val STATE_ZERO_CONFIG_START = 0
        private const val STATE_NETWORK_CONNECTIVITY = 0
        private const val STATE_ZERO_CONFIG_PERMISSIONS = 1
        private const val STATE_ZERO_CONFIG_REFERRER = 2
        private const val STATE_ZERO_CONFIG_FALLBACK = 3
        private const val STATE_REGISTRATION_COMPLETE = STATE_ZERO_CONFIG_FALLBACK
    }
}
