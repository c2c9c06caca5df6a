/*
 * Shows the details screen for one account-meter service: its logo, name, connection state and
 * profiles, tinted with the service's colour. The service id comes in as an intent extra. Display
 * data comes from AccountMeterFacade, and connection state comes from ServiceViewModel's services
 * list, which is observed on each resume and drives updateUi. Connect and disconnect both open
 * WebViewActivity through one result launcher, and onActivityResult picks the next step from the
 * result code. Removing a connected service first runs a disconnect and sets goToHomeScreen, which
 * is saved across recreation so the later disconnect result still closes the screen.
 */
package com.quavatix.usagemonitorlib.android.ui.accountmeter

import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.provider.Settings
import android.view.View
import android.widget.Toast
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.lifecycle.ViewModelProvider
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.quavatix.accountmeter.sdk.external.AccountMeterFacade
import com.quavatix.accountmeter.sdk.external.ServiceData
import com.quavatix.usagemonitor.android.utils.RMLog
import com.quavatix.usagemonitor.androidui.R
import com.quavatix.usagemonitor.androidui.databinding.AccountmeterServiceDetailsActivityBinding
import com.quavatix.usagemonitorlib.android.ui.application.UsageMonitorApplication
import com.quavatix.usagemonitorlib.android.ui.baseactivities.BaseActionBarActivity
import com.quavatix.usagemonitorlib.android.ui.utils.StringResolver
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ServiceDetailsActivity : BaseActionBarActivity() {

    private lateinit var binding: AccountmeterServiceDetailsActivityBinding
    private lateinit var serviceId: String
    /**
     * Holds the status last seen for this service in onServicesChanged. It starts false, so a
     * remove before any update arrives finishes the screen at once.
     */
    private var connected: Boolean = false
    /**
     * Set only when a connected service is removed, and read when a disconnect result comes back,
     * so only that disconnect closes the screen.
     */
    private var goToHomeScreen = false

    private lateinit var serviceViewModel: ServiceViewModel
    private val job = SupervisorJob()
    /**
     * Cancelled in onDestroy, so a deep-sync completion that arrives after destruction launches
     * into a cancelled scope and does not touch the views.
     */
    private val scope = CoroutineScope(Dispatchers.Main + job)

    /**
     * Registered as a field initializer so that registration happens before the activity starts,
     * as the Activity Result API requires; connect and disconnect launches share it.
     */
    private val resultLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            onActivityResult(result)
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = AccountmeterServiceDetailsActivityBinding.inflate(layoutInflater)
        setContentView(binding.root)

        val serviceIntent: Intent = this.intent
        // Every facade call, the status lookup and both WebViewActivity launches are keyed on this
        // id.
        serviceId = serviceIntent.getStringExtra("service_id") ?: ""

        serviceViewModel = ViewModelProvider(this, ServiceViewModel.Factory())[ServiceViewModel::class.java]

        val serviceData =
            AccountMeterFacade.getServiceDisplayData(serviceId)

        title = serviceData.displayName

        // decodeFile returns null when the file cannot be decoded, and the logo is then left
        // empty.
        val logoBitmap = BitmapFactory.decodeFile(serviceData.iconPath)
        binding.logo.setImageBitmap(logoBitmap)
        binding.serviceName.text = serviceData.displayName
        binding.connectButton.text = StringResolver.getString(R.string.connect_button_label)
        binding.disconnectButton.text = StringResolver.getString(R.string.disconnect_button_label)
        binding.connectedTextView.text = StringResolver.getString(R.string.not_connected_label)
        binding.profileDescription.text = StringResolver.getString(R.string.profile_not_selected_label)
        binding.profileTextView.text = StringResolver.getString(R.string.profile_label)
        binding.removeButton.text = StringResolver.getString(R.string.remove_button_label)
        // Color.parseColor throws IllegalArgumentException if the service colour string cannot be
        // parsed.
        window.statusBarColor = Color.parseColor(serviceData.color)

        // set up background gradient
        val gradientColors =
            intArrayOf(Color.parseColor(serviceData.color), getColor(R.color.main_background))
        // Fades from the service colour at the top to the app's main background at the bottom.
        val serviceGradient =
            GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, gradientColors)
        serviceGradient.gradientType = GradientDrawable.LINEAR_GRADIENT
        binding.background.background = serviceGradient

        binding.connectButton.setOnClickListener(::openConnect)
        binding.disconnectButton.setOnClickListener(::onDisconnectClick)
        binding.removeButton.setOnClickListener(::onRemoveClick)

        // The deep-sync button gets a listener only when a dev server is installed, and updateUi
        // hides it in every other case.
        if (UsageMonitorApplication.isDevServerInstalled()) {
            binding.deepSyncButton.setOnClickListener(::onDeepSyncClick)
        }
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        // Restoring this flag means a disconnect result delivered after recreation still finishes
        // the screen.
        goToHomeScreen = savedInstanceState.getBoolean(GO_TO_HOME_KEY)
    }

    override fun onResume() {
        super.onResume()
        // the observer of an earlier resume is replaced, not added to
        serviceViewModel.services.removeObservers(this)
        // LiveData delivers its current value when the owner becomes active, so every resume runs
        // onServicesChanged again, and with it updateUi.
        serviceViewModel.services.observe(this, ::onServicesChanged)
    }

    /**
     * Only entries whose id matches serviceId update state. If the list has no match, nothing
     * changes; if several match, each one calls updateUi and the last one wins.
     */
    private fun onServicesChanged(updatedItems: List<ServiceData>) {
        updatedItems.forEach {
            if (it.serviceId == serviceId) {
                connected = it.serviceStatus.isConnected
                updateUi(connected)
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        job.cancel()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBoolean(GO_TO_HOME_KEY, goToHomeScreen)
    }

    /**
     * Hides the progress bar that a deep sync may have shown. While connected, each call starts a
     * refreshService, whose callback is moved onto the UI thread before it touches views; a null
     * profile list is treated as empty.
     */
    private fun updateUi(isConnected: Boolean) {
        binding.progressBar.visibility = View.GONE

        if (UsageMonitorApplication.isDevServerInstalled()) {
            binding.deepSyncButton.text = StringResolver.getString(R.string.account_meter_deep_sync_button_label)
            binding.deepSyncButton.visibility = if (isConnected) View.VISIBLE else View.GONE
        } else {
            binding.deepSyncButton.visibility = View.GONE
        }

        if (isConnected) {
            binding.connectButton.visibility = View.GONE
            binding.disconnectButton.visibility = View.VISIBLE
            binding.connectedTextView.text = StringResolver.getString(R.string.connected_label)
            AccountMeterFacade.refreshService(serviceId) {
                runOnUiThread {
                    showProfiles(it.orEmpty(), this)
                }
            }
        } else {
            binding.disconnectButton.visibility = View.GONE
            binding.connectButton.visibility = View.VISIBLE
            binding.connectedTextView.text = StringResolver.getString(R.string.not_connected_label)
            binding.profileDescription.text =
                StringResolver.getString(R.string.profile_not_selected_label)
        }
    }

    private fun onDisconnectClick(view: View) {
        startDisconnect(serviceId)
    }

    private fun onRemoveClick(view: View) {
        // The service leaves the selected set before any disconnect, whether or not that
        // disconnect later succeeds.
        val serviceIds = AccountMeterFacade.getSelectedServiceIds()
        serviceIds.remove(serviceId)
        AccountMeterFacade.setSelectedServiceIds(serviceIds)

        if (connected) {
            startDisconnect(serviceId)
            goToHomeScreen = true
        } else {
            finish()
        }
    }

    /**
     * This differs from openConnect only in the mode extra, and both results come back through
     * onActivityResult.
     */
    private fun startDisconnect(serviceId: String) {
        val activityIntent = Intent(this, WebViewActivity::class.java)
        activityIntent.putExtra("service_id", serviceId)
        activityIntent.putExtra("service_processor_mode", "disconnect")
        resultLauncher.launch(activityIntent)
    }

    /**
     * The progress bar stays visible until launchDeepSync hides it. The toast formats the activity
     * title, which onCreate set to the display name.
     */
    private fun onDeepSyncClick(view: View) {
        AccountMeterFacade.syncService(serviceId) {
            launchDeepSync()
        }
        binding.progressBar.visibility = View.VISIBLE
        RMLog.logV("Deep sync requested for $serviceId")

        val serviceName = StringResolver.getFormattedString(R.string.account_meter_deep_sync_requested_toast, title)
        Toast.makeText(this, serviceName, Toast.LENGTH_SHORT).show()
    }

    private fun launchDeepSync() {
        // The sync callback is routed through the activity's main-thread scope so the views are
        // updated on the main thread.
        scope.launch {
            withContext(Dispatchers.Main) {
                RMLog.logV("Deep sync complete for $serviceId")
                binding.progressBar.visibility = View.GONE

                val serviceName = StringResolver.getFormattedString(R.string.account_meter_deep_sync_complete_toast, title)
                Toast.makeText(this@ServiceDetailsActivity, serviceName, Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * For example, ["Home"] shows "Home"; ["A", "B"] switches the label to the plural form and
     * shows "A\nB"; an empty list shows the not-selected text.
     */
    private fun showProfiles(profileNames: List<String>, activity: ServiceDetailsActivity) {
        if (profileNames.size == 1) {
            activity.binding.profileDescription.text = profileNames[SINGLE_PROFILE_INDEX]
        } else if (profileNames.size > 1) {
            activity.binding.profileTextView.text = StringResolver.getString(R.string.profiles_label)

            // Join profile names, one per line
            val names = profileNames.joinToString(separator = "\n")
            activity.binding.profileDescription.text = names
        } else {
            activity.binding.profileDescription.text =
                StringResolver.getString(R.string.profile_not_selected_label)
        }
    }

    private fun openConnect(view: View) {
        val activityIntent = Intent(this, WebViewActivity::class.java)
        activityIntent.putExtra("service_id", serviceId)
        activityIntent.putExtra("service_processor_mode", "connect")
        resultLauncher.launch(activityIntent)
    }

    /**
     * A connect result shows the battery-optimisation dialog when checkPermissions returns true
     * and finishes otherwise. A disconnect result finishes only if it was started by a remove. Any
     * other code leaves the screen open.
     */
    private fun onActivityResult(result: ActivityResult) {
        if (result.resultCode == RESULT_CODE_CONNECT) {
            if (AccountMeterFacade.checkPermissions()) {
                val builder = MaterialAlertDialogBuilder(this)
                builder.setMessage(StringResolver.getString(R.string.battery_optimisation_dialog_body_text))
                builder.setPositiveButton(StringResolver.getString(R.string.battery_optimisation_dialog_settings_button)) { _, _ ->
                    openBatterySettings()
                }

                builder.setNegativeButton(StringResolver.getString(R.string.cancel_button_label)) { _, _ ->
                    onDialogCancel()
                }
                // The dismiss listener also runs after either button is pressed and the dialog
                // closes, so back, an outside touch and both buttons all end in finish.
                builder.setOnDismissListener {
                    onDialogDismiss()
                }

                builder.show()
            } else {
                finish()
            }
        }

        if (result.resultCode == RESULT_CODE_DISCONNECT && goToHomeScreen) {
            finish()
        }
    }

    private fun onDialogDismiss() {
        finish()
    }

    private fun onDialogCancel() {
        finish()
    }

    private fun openBatterySettings() {
        // Opens the system list of battery-optimisation settings, then closes this screen behind
        // it.
        val intent = Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS)
        startActivity(intent)
        finish()
    }

    companion object {
        /**
         * These are compared with the result code returned by WebViewActivity.
         */
        private const val RESULT_CODE_CONNECT = 1
        private const val RESULT_CODE_DISCONNECT = 2
        private const val SINGLE_PROFILE_INDEX = 0
        private const val GO_TO_HOME_KEY = "GO_TO_HOME_SCREEN"
    }

}
