/*
 * Hosts the app's top-level home screen. While registration, licence and legal acceptance, or
 * onboarding is pending, a splash view covers the card list. Those steps run as a chain of
 * activity-result launchers: sign-in or zero config leads to the licence screen, then the legals
 * screen, then acceptLegals, then the onboarding welcome and setup screens. Once the splash is
 * hidden, the screen builds a card list from SDK and settings state. Card buttons, launch-intent
 * "source" extras and menu items are routed to SDK calls or other screens. onPostResume decides
 * which first-run step to start, using the application's enabled flag as a one-shot gate. A local
 * "ACTION_UPDATE_STATE" broadcast, listened for only between onResume and onPause, triggers a full
 * screen refresh.
 */
package com.quavatix.usagemonitorlib.android.ui.main

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.ViewModelProvider
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.quavatix.accountmeter.sdk.external.AccountMeterFacade
import com.quavatix.accountmeter.sdk.external.ServiceData
import com.quavatix.usagemonitor.android.UMKeepAliveUtils
import com.quavatix.usagemonitor.android.UMSDK
import com.quavatix.usagemonitor.android.core.SDKFacade
import com.quavatix.usagemonitor.android.settings.InternalSettings
import com.quavatix.usagemonitor.android.settings.PassiveSettings
import com.quavatix.usagemonitor.androidui.R
import com.quavatix.usagemonitor.androidui.databinding.MainBinding
import com.quavatix.usagemonitorlib.android.ui.accountmeter.AddServiceActivity
import com.quavatix.usagemonitorlib.android.ui.accountmeter.ServiceListAdapter
import com.quavatix.usagemonitorlib.android.ui.accountmeter.ServiceViewModel
import com.quavatix.usagemonitorlib.android.ui.application.UsageMonitorApplication
import com.quavatix.usagemonitorlib.android.ui.cards.Card
import com.quavatix.usagemonitorlib.android.ui.cards.CardAdapter
import com.quavatix.usagemonitorlib.android.ui.cards.CardActionListener
import com.quavatix.usagemonitorlib.android.ui.cards.CardFactory
import com.quavatix.usagemonitorlib.android.ui.cards.PermissionCardFactory
import com.quavatix.usagemonitorlib.android.ui.cards.AccountMeterCard
import com.quavatix.usagemonitorlib.android.ui.cards.StatusCardFactory
import com.quavatix.usagemonitorlib.android.ui.cards.KeepAliveTestCard
import com.quavatix.usagemonitorlib.android.ui.cards.PrivacyModeStartCard
import com.quavatix.usagemonitorlib.android.ui.cards.StatusCard
import com.quavatix.usagemonitorlib.android.ui.certificateinstall.SaveCertificateActivity
import com.quavatix.usagemonitorlib.android.ui.debug.ConnectToDevActivity
import com.quavatix.usagemonitorlib.android.ui.debug.DebugActivity
import com.quavatix.usagemonitorlib.android.ui.onboarding.GuidanceTextActivity
import com.quavatix.usagemonitorlib.android.ui.onboarding.OnBoardingSetupActivity
import com.quavatix.usagemonitorlib.android.ui.onboarding.OnBoardingWelcomeActivity
import com.quavatix.usagemonitorlib.android.ui.onboarding.OnboardingPhaseManager
import com.quavatix.usagemonitorlib.android.ui.utils.StringResolver
import com.quavatix.usagemonitorlib.android.ui.utils.EmailSender
import com.quavatix.usagemonitorlib.android.ui.utils.DateFormatter
import com.quavatix.usagemonitorlib.android.ui.utils.PermissionRequester
import com.quavatix.usagemonitorlib.android.ui.utils.AppLogger
import java.util.Date
import java.util.Timer
import java.util.TimerTask
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class MainActivity : RegistrationBaseActivity(), CardActionListener, ServiceListAdapter.OnSyncClickListener {

    /**
     * Assigned in onCreate before any other use. Reading it earlier throws
     * UninitializedPropertyAccessException, so every method that touches views must run after
     * onCreate.
     */
    private lateinit var binding: MainBinding
    /**
     * When true, updateSplashAndContentVisibility shows the logo and hides the cards and bottom
     * navigation. The device-deactivated check can force the same result even when this is false.
     */
    private var splashBackgroundVisible = false
    /**
     * Becomes true the first time setSplashScreenVisible runs, or in onCreate when setup is still
     * pending. After that, showSplashScreenIfNotShown has no effect, so the result callbacks leave
     * the splash alone.
     */
    private var splashShown = false
    /**
     * Keeps the last deactivation dialog so that repeated state checks do not stack a second copy
     * on top of one still showing.
     */
    private var deactivatedDialog: AlertDialog? = null

    /**
     * Registered in onResume and unregistered in onPause, so updates reach the screen only while
     * it is in the foreground. Only the "ACTION_UPDATE_STATE" action triggers any work.
     */
    private val mMessageReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val action = intent.action
            if (action != null && action == "ACTION_UPDATE_STATE") {
                refreshScreen()
                checkDeviceDeactivated()
                // The broadcast is acknowledged only after the screen has been redrawn and the
                // deactivation check has run.
                UMSDK.acknowledgeBroadcast(intent)
            }
        }
    }

    /**
     * Cancelling any registration or legals step only hides the splash, which leaves the home
     * screen visible.
     */
    private fun onRegistrationCancelled() {
        finishRegistrationStep()
    }

    /**
     * A RESULT_FIRST_USER result continues the chain to the licence step. Any other result,
     * including the user backing out, hides the splash.
     */
    private val signInLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result: ActivityResult ->
            showSplashScreenIfNotShown(true)
            if (result.resultCode == Activity.RESULT_FIRST_USER) {
                startLicenceFlow()
            } else {
                hideSplashScreen()
            }
        }

    /**
     * RESULT_FIRST_USER moves on to the legals screen. Any other code ends the chain the same way
     * a cancelled registration does.
     */
    private val licenceLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result: ActivityResult ->
            showSplashScreenIfNotShown(true)
            if (result.resultCode == Activity.RESULT_FIRST_USER) {
                startLegalsFlow()
            } else {
                onRegistrationCancelled()
            }
        }

    /**
     * The accepted URLs come back as extras. If the result Intent is null, both are passed as null
     * and acceptLegals still records acceptance.
     */
    private val licenceScreen2Launcher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result: ActivityResult ->
            showSplashScreenIfNotShown(true)
            if (result.resultCode == Activity.RESULT_FIRST_USER) {
                val data = result.data
                acceptLegals(
                    data?.getStringExtra("EXTRA_ACCEPTED_TERMS_ORIGINAL_URL"),
                    data?.getStringExtra("EXTRA_ACCEPTED_PRIVACY_POLICY_ORIGINAL_URL")
                )
            } else {
                onRegistrationCancelled()
            }
        }

    /**
     * RESULT_OK restarts zero-config registration. Any other result sets the application's enabled
     * flag back to true and then finishes, so the next onPostResume repeats the first-run check.
     */
    private val connectToDevLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result: ActivityResult ->
            showSplashScreenIfNotShown(true)

            if (result.resultCode == Activity.RESULT_OK) {
                restartZeroConfig()
            } else {
                val app = application as UsageMonitorApplication
                app.enabled = true

                finish()
            }
        }

    /**
     * Result code 2 clears the "do not start monitoring yet" flag that acceptLegals set. It then
     * starts monitoring and opens the setup screen. Any other code leaves monitoring unstarted and
     * hides the splash.
     */
    private val onboardingWelcomeLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result: ActivityResult ->
            showSplashScreenIfNotShown(true)

            if (result.resultCode == 2) {
                val editor = InternalSettings.editor
                editor.set("onboardingDoNotStartMonitoringYet", false)
                editor.commit()
                SDKFacade.startMonitoringForOnboarding(this@MainActivity)

                // Open onboarding setup.
                val intent = Intent(this@MainActivity, OnBoardingSetupActivity::class.java)
                onboardingSetupLauncher.launch(intent)
            } else {
                hideSplashScreen()
            }
        }

    /**
     * The splash is hidden whatever the result. Result code 1 opens the browser only when the
     * "browserLauncherOnRegistration" setting is on.
     */
    private val onboardingSetupLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result: ActivityResult ->
            showSplashScreenIfNotShown(true)
            hideSplashScreen()

            if (result.resultCode == 1 && PassiveSettings.getBoolean("browserLauncherOnRegistration")) {
                UMSDK.launchBrowser(this@MainActivity)
            }
        }

    /**
     * Passing false means that, if the splash was never set, it is set hidden here. Result code 2
     * opens the SDK's accessibility permission screen, and other codes just return to the home
     * screen.
     */
    private val accessibilityGuidanceLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result: ActivityResult ->
            showSplashScreenIfNotShown(false)

            if (result.resultCode == 2) {
                UMSDK.showAccessibilityPermissionActivity(this@MainActivity)
            }
        }

    /**
     * Result code 2 continues to the system battery optimisation settings. Other codes return to
     * the home screen.
     */
    private val batteryGuidanceLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result: ActivityResult ->
            showSplashScreenIfNotShown(false)

            if (result.resultCode == 2) {
                UMKeepAliveUtils.showBatteryOptimisationSettings(this)
            }
        }

    /**
     * Result code 2 continues to the device-specific settings screen. Other codes return to the
     * home screen.
     */
    private val backgroundPowerGuidanceLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result: ActivityResult ->
            showSplashScreenIfNotShown(false)

            if (result.resultCode == 2) {
                UMKeepAliveUtils.showDeviceSettings(this)
            }
        }

    /**
     * The in-app browser's result is ignored, apart from the one-time splash handling.
     */
    private val browserLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result: ActivityResult ->
            showSplashScreenIfNotShown(false)
        }

    override fun isTopLevelActivity(): Boolean {
        return true
    }

    /**
     * Successful registration continues straight to the licence step, which is the start of the
     * licence, legals and onboarding chain.
     */
    override fun onRegistrationComplete() {
        startLicenceFlow()
    }

    private fun hideSplashScreen() {
        setSplashScreenVisible(false)
    }

    /**
     * Acts only until the splash state has been set once. For example, if onCreate set splashShown
     * to true, calling this with true or false does nothing.
     */
    private fun showSplashScreenIfNotShown(shouldShowSplashScreen: Boolean) {
        if (!splashShown) {
            setSplashScreenVisible(shouldShowSplashScreen)
        }
    }

    /**
     * Signs in with the stored email address when there is one, and otherwise with the provider
     * ID. If both are null or empty, nothing happens and no progress dialog appears. Both
     * callbacks dismiss the progress dialog by its tag. Only success schedules periodic sync and
     * opens the add-service screen.
     */
    private fun startAccountMeterRegistration() {
        val onSuccessCallback = fun() {
            // dismiss progress dialog
            MessageDialogFragment.dismissExisting(
                this,
                "accountmeter_registration_progress_dialog"
            )
            AccountMeterFacade.schedulePeriodicSync()
            val intent = Intent(this, AddServiceActivity::class.java)
            startActivity(intent)
        }

        val onFailureCallback = fun(failureReason: String) {
            AppLogger.log("AccountMeter registration failed: $failureReason")
            // dismiss progress dialog
            MessageDialogFragment.dismissExisting(
                this,
                "accountmeter_registration_progress_dialog"
            )
        }

        val email = PassiveSettings.getString("userEmailAddress")
        val providerId = PassiveSettings.getString("provId")

        if (!email.isNullOrEmpty()) {
            MessageDialogFragment.show(
                this,
                StringResolver.resolve(R.string.account_meter_registration_progress_message),
                "accountmeter_registration_progress_dialog"
            )
            AccountMeterFacade
                .signInWithUsername(email, onSuccessCallback, onFailureCallback)
        } else if (!providerId.isNullOrEmpty()) {
            MessageDialogFragment.show(
                this,
                StringResolver.resolve(R.string.account_meter_registration_progress_message),
                "accountmeter_registration_progress_dialog"
            )
            AccountMeterFacade
                .signInWithProvider(providerId, onSuccessCallback, onFailureCallback)
        }
    }

    /**
     * Request code 3 must match the check in onRequestPermissionsResult, or the results are not
     * passed to the SDK. The pending permissions notification is cancelled as soon as the request
     * is made.
     */
    private fun requestAndroidPermissions() {
        PermissionRequester.request(
            this,
            UMSDK.getAndroidPermissionsForMonitoring(),
            3
        )
        val notificationProvider = SDKFacade.getNotificationProvider()
        notificationProvider?.cancelAndroidPermissionsNotification(this)
    }

    // Main screen card list
    private fun refreshCardList() {
        // The list lives in the CardFactory singleton and is filled only when it is empty, so
        // later refreshes reuse the same cards until something else clears the list. An
        // ACTION-style status card goes ahead of the VPN permission card, and any other style goes
        // after it. For example, status ACTION plus a VPN card gives [status, vpn]; status INFO
        // plus a VPN card gives [vpn, status].
        val cards = CardFactory.INSTANCE.cards
        if (cards.isEmpty()) {
            val watchForVpnConnect = StatusCardFactory.selectCard()
            val vpnPermissionCard = PermissionCardFactory.INSTANCE.createVpnPermissionCard()
            if (watchForVpnConnect.style == Card.CardStyle.ACTION) {
                cards.add(watchForVpnConnect)
            }
            // The VPN permission card appears only after terms are agreed, outside guest mode, and
            // when the factory returned a card.
            if (UMSDK.areTermsAgreed() && !SDKFacade.guestModeActive && vpnPermissionCard != null) {
                cards.add(vpnPermissionCard)
            }
            if (watchForVpnConnect.style != Card.CardStyle.ACTION) {
                cards.add(watchForVpnConnect)
            }

            // The start-privacy-mode card appears only when both settings are on and no
            // privacy-mode time remains.
            if (PassiveSettings.getBoolean("privacyModeEnabled")
                && PassiveSettings.getBoolean("showStartPrivacyModeCard")
                && UMSDK.getRemainingDurationInPrivacyMode() == 0L
            ) {
                cards.add(PrivacyModeStartCard())
            }
            if (UsageMonitorApplication.isDevServerInstalled()) {
                if (!UMSDK.isSDKActivated()) {
                    // On a dev-server install with the SDK not activated, every card added so far
                    // is dropped. The debug card then comes first, followed only by the cards
                    // added below.
                    cards.clear()
                }
                cards.add(buildDebugStatusCard())
            }

            if (hasTestSettingsEnabled()) {
                cards.add(KeepAliveTestCard())
            }

            // With the account meter disabled, any scheduled periodic sync is shut down instead of
            // the card being shown.
            if (PassiveSettings.getBoolean("enableAccountMeter")) {
                val serviceListAdapter = ServiceListAdapter(this)
                val serviceViewModel = ViewModelProvider(
                    this,
                    ServiceViewModel.Factory()
                ).get(ServiceViewModel::class.java)
                cards.add(
                    AccountMeterCard(
                        serviceListAdapter,
                        serviceViewModel
                    )
                )
            } else {
                if (AccountMeterFacade.isPeriodicSyncScheduled()) {
                    AccountMeterFacade.shutdown()
                }
            }
        }

        // A new adapter is built on every call from an array snapshot of the list, so later
        // changes to the list do not appear until the next refresh.
        binding.mainScreenCardView.adapter = CardAdapter(
            this,
            this,
            cards.toTypedArray()
        )
    }

    /**
     * Returns true if any one of the seven keep-alive test settings is on. That is what adds the
     * keep-alive test card.
     */
    private fun hasTestSettingsEnabled(): Boolean {
        return InternalSettings.getBoolean(
            "testBackgroundPowerUsage"
        ) ||
                InternalSettings.getBoolean("testExcludeFromBackgroundPowerUsage") ||
                InternalSettings.getBoolean("testPromptForAutoStart") ||
                InternalSettings.getBoolean("testIgnoreBatteryOptimisation") ||
                InternalSettings.getBoolean("testPromptToLockToRecentsScreen") ||
                InternalSettings.getBoolean("testExcludeFromRecents") ||
                InternalSettings.getBoolean("testShowSwipeAwayWarning")
    }

    // CardAction button handlers
    override fun onCardAction(card: Card, action: Card.CardAction) {
        // Each action either opens another screen or calls the SDK. NO_ACTION is ignored.
        when (action) {
            Card.CardAction.NO_ACTION -> {}

            Card.CardAction.VIEW_DATA -> {
                val url = PassiveSettings.getString("dashboardUrl")
                // A null or empty dashboard URL makes the button do nothing.
                if (url != null && url.isNotEmpty()) {
                    // In this mode the URL is handed to EmailSender.openUrl. Otherwise it opens in
                    // the in-app browser, with the configured label, falling back to the default
                    // "view my data" string when that label is empty.
                    if (SDKFacade.isBricklink()) {
                        EmailSender.openUrl(this, url)
                    } else {
                        var url_label = StringResolver.resolveKey(
                            "dashboardUrlLabel"
                        )
                        if (url_label.isEmpty()) {
                            url_label = StringResolver.resolve(R.string.view_my_data)
                        }
                        BrowserActivity.launch(this, url, url_label, browserLauncher)
                    }
                }
            }

            Card.CardAction.UPLOAD -> {
                SDKFacade.uploadDgpFiles()
            }

            Card.CardAction.SELECT_PRIVACY_MODE_DURATION -> {
                PrivacyModeBottomSheet().show(
                    supportFragmentManager,
                    "PrivacyModeBottomSheet"
                )
            }

            Card.CardAction.START_PRIVACY_MODE -> {
                // 900000 ms is 15 × 60 × 1000, which is 15 minutes.
                UMSDK.startPrivacyMode(900000L) // 15 mins
                refreshScreen()
            }

            Card.CardAction.STOP_PRIVACY_MODE -> {
                UMSDK.stopPrivacyMode()
                refreshScreen()
            }

            Card.CardAction.LICENCES -> {
                // The splash is shown first so the home screen stays hidden while the licence flow
                // runs.
                setSplashScreenVisible(true)
                startLicenceFlow()
            }

            Card.CardAction.REGISTRATION -> {
                setSplashScreenVisible(true)
                restartZeroConfig()
            }

            Card.CardAction.ANDROID_PERMISSIONS -> {
                requestAndroidPermissions()
            }

            Card.CardAction.APP_DETAILED_SETTINGS -> {
                openAppDetailsSettings()
            }

            Card.CardAction.ONBOARDING -> {
                startOnboarding()
            }

            Card.CardAction.USAGE_STATS -> UMSDK.showUsageStatsPermissionActivity(this)

            Card.CardAction.ACCESSIBILITY_PERMISSION -> UMSDK.showAccessibilityPermissionActivity(
                this
            )

            Card.CardAction.ACCESSIBILITY_ERROR -> showAccessibilityErrorGuidance()

            Card.CardAction.BATTERY_OPTIMISATION -> UMKeepAliveUtils.showBatteryOptimisationSettings(
                this
            )

            Card.CardAction.RECENT_APPS -> SDKFacade.showRecentsScreen()

            // Request code 4 is the same code passed to handleAppUpdateOnResume in onResume.
            Card.CardAction.APP_UPDATE -> SDKFacade.getSupportLib()?.startAppUpdate(
                this,
                4
            )

            Card.CardAction.INSTALLED_APP_PERMISSION -> {
                val intent = Intent(
                    this,
                    ReportInstalledAppsPermissionActivity::class.java
                )
                startActivity(intent)
            }

            Card.CardAction.DEBUG_PAGE -> {
                val intent = Intent(
                    this,
                    DebugActivity::class.java
                )
                startActivity(intent)
            }

            Card.CardAction.KEEP_ALIVE_TESTING_PAGE -> {
                val intent = Intent(
                    this,
                    KeepAliveTestingActivity::class.java
                )
                startActivity(intent)
            }

            Card.CardAction.CHECK_AUTOSTART -> {
                UMKeepAliveUtils.showAutoStartSettings(
                    this,
                    UMKeepAliveUtils.defaultAutoStartActivityDetails,
                    true
                )
            }

            Card.CardAction.CHECK_BACKGROUND_POWER_USAGE -> {
                showBackgroundPowerGuidance()
            }

            Card.CardAction.ADD_REMOVE_SERVICE -> {
                // Without a client ID, AccountMeter registration runs first. Its success callback
                // then opens the add-service screen.
                if (AccountMeterFacade.hasClientId()) {
                    val intent = Intent(this, AddServiceActivity::class.java)
                    startActivity(intent)
                } else {
                    startAccountMeterRegistration()
                }
            }

            Card.CardAction.CONNECT_VPN -> {
                UMSDK.startVPN()
                refreshScreen()
            }

            Card.CardAction.INSTALL_CERT -> {
                // On API 30 (Android 11) and above, the certificate is saved through
                // SaveCertificateActivity. Older versions use the SDK's certificate screen.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    val intent = Intent(this, SaveCertificateActivity::class.java)
                    startActivity(intent)
                } else {
                    UMSDK.showCertificatePermissionActivity(this)
                }
            }
        }
    }

    // Registration
    private fun startLicenceFlow() {
        // Without a local licence file, the licence screen is skipped and the chain goes straight
        // to legals.
        val licenceFileUrl = SDKFacade.getLocalLicenceFileUrl()
        if (licenceFileUrl != null) {
            val intent = Intent(this, LicenceScreen1Activity::class.java)
            intent.putExtra("EXTRA_LICENCE_FILE_URL", licenceFileUrl)
            licenceLauncher.launch(intent)
        } else {
            startLegalsFlow()
        }
    }

    /**
     * Only the documents with a local file are put in the intent, each with its original URL from
     * settings, which may be null. When neither file exists, acceptance is recorded at once with
     * null URLs and no screen is shown.
     */
    private fun startLegalsFlow() {
        val tc_original_url = PassiveSettings.getString("termsUrl")
        val pp_original_url = PassiveSettings.getString("privacyPolicyUrl")
        val termsFile = SDKFacade.getLocalTermsFileUrl()
        val privacyPolicyFile = SDKFacade.getLocalPrivacyPolicyFileUrl()

        if (termsFile == null && privacyPolicyFile == null) {
            acceptLegals(null, null)
        } else {
            val intent = Intent(this, LicenceScreen2Activity::class.java)
            if (termsFile != null) {
                intent.putExtra("EXTRA_TERMS_FILE_URL", termsFile)
                intent.putExtra("EXTRA_TERMS_ORIGINAL_URL", tc_original_url)
            }
            if (privacyPolicyFile != null) {
                intent.putExtra(
                    "EXTRA_PRIVACY_POLICY_FILE_URL",
                    privacyPolicyFile
                )
                intent.putExtra(
                    "EXTRA_PRIVACY_POLICY_ORIGINAL_URL",
                    pp_original_url
                )
            }
            licenceScreen2Launcher.launch(intent)
        }
    }

    /**
     * When onboarding is already complete, recording acceptance ends the chain. Otherwise the "do
     * not start monitoring yet" flag is committed before onboarding starts. The welcome result
     * then clears that flag before monitoring begins.
     */
    private fun acceptLegals(acceptedTermsUrl: String?, acceptedPrivacyPolicyUrl: String?) {
        if (InternalSettings.getBoolean("onboardingComplete")) {
            SDKFacade.recordLegalsAccepted(acceptedTermsUrl, acceptedPrivacyPolicyUrl)
            hideSplashScreen()
        } else {
            val editor = InternalSettings.editor
            editor.set("onboardingDoNotStartMonitoringYet", true)
            editor.commit()
            SDKFacade.recordLegalsAccepted(acceptedTermsUrl, acceptedPrivacyPolicyUrl)
            startOnboarding()
        }
    }

    /**
     * Used as the zero-config fallback. The result continues to the licence flow.
     */
    private fun startSignIn() {
        val intent = Intent(this, SignInActivity::class.java)
        signInLauncher.launch(intent)
    }

    override fun finishRegistrationStep() {
        hideSplashScreen()
    }

    override fun startZeroConfigFallback() {
        startSignIn()
    }

    // Onboarding
    private fun startOnboarding() {
        // A stored phase means onboarding was left part-way through, so it resumes at the setup
        // screen and skips the welcome screen and SDK preparation.
        val hasStoredPhase = OnboardingPhaseManager.hasStoredPhase()

        if (hasStoredPhase) {
            onboardingSetupLauncher.launch(Intent(this, OnBoardingSetupActivity::class.java))
        } else {
            UMSDK.prepareForOnboarding()

            OnboardingPhaseManager.initPhasesIfNeeded()

            val intent = Intent(this, OnBoardingWelcomeActivity::class.java)
            onboardingWelcomeLauncher.launch(intent)
        }
    }

    /**
     * isShowing != true also covers the null case before the first dialog, and the case where the
     * earlier dialog was dismissed.
     */
    private fun maybeShowDeactivatedDialog() {
        // one dialog, however often the state is checked
        if (deactivatedDialog?.isShowing != true) deactivatedDialog = showDeactivatedDialog()
    }

    /**
     * The dialog appears only when the device is deactivated and the user is registered and
     * onboarding is complete. All three must hold.
     */
    private fun checkDeviceDeactivated() {
        if (UMSDK.isDeviceDeactivated() && UMSDK.isUserRegistered() && InternalSettings.getBoolean(
                "onboardingComplete"
            )
        ) {
            maybeShowDeactivatedDialog()
        }
    }

    // Splash screen
    private fun updateSplashAndContentVisibility() {
        // Deactivation forces the splash whatever the flag says, and the card list is not rebuilt
        // while the splash is up.
        val showSplash = splashBackgroundVisible || UMSDK.isDeviceDeactivated()
        if (showSplash) {
            binding.mainScreenLayout.setBackgroundResource(R.color.light_background)
            binding.mainScreenCardView.visibility = View.INVISIBLE
            binding.splashScreenLogo.visibility = View.VISIBLE
            binding.bottomNavigation.bottomNavigationView.visibility = View.GONE
        } else {
            binding.mainScreenLayout.setBackgroundResource(R.color.main_background)
            binding.mainScreenCardView.visibility = View.VISIBLE
            binding.splashScreenLogo.visibility = View.INVISIBLE
            refreshCardList()

            // The bottom navigation appears only after onboarding, and never in guest mode.
            if (InternalSettings.getBoolean("onboardingComplete") && !SDKFacade.guestModeActive) {
                binding.bottomNavigation.bottomNavigationView.visibility = View.VISIBLE
            } else {
                binding.bottomNavigation.bottomNavigationView.visibility = View.GONE
            }
        }
    }

    /**
     * Runs on every resume, on each state broadcast, and after privacy-mode and VPN actions.
     * invalidateOptionsMenu makes onPrepareOptionsMenu re-evaluate the menu items.
     */
    private fun refreshScreen() {
        title = StringResolver.resolve(R.string.app_name)
        invalidateOptionsMenu()
        updateSplashAndContentVisibility()
        refreshNavigation()
    }

    /**
     * Marks the splash as set even when the value does not change, and redraws only on a real
     * change. For example, calling it with true while already true just blocks later
     * showSplashScreenIfNotShown calls.
     */
    private fun setSplashScreenVisible(visible: Boolean) {
        splashShown = true
        if (visible != splashBackgroundVisible) {
            splashBackgroundVisible = visible
            updateSplashAndContentVisibility()
        }
    }

    // App Review Flow
    private fun markPlayStoreReviewPosted() {
        val editor = InternalSettings.editor
        editor.set("playStoreReviewPosted", true)
        editor.commit()
    }

    /**
     * The review is marked as posted right after the review flow is started, without waiting for
     * its outcome.
     */
    private fun onReviewDialogPositive(dialog: DialogInterface, which: Int) {
        val reviewFlowHandler = PlayStoreReviewFlowManager(this)
        reviewFlowHandler.show()
        markPlayStoreReviewPosted()
    }

    /**
     * The negative button has a null listener, so it only dismisses the dialog.
     */
    private fun showAppReviewDialog() {
        MaterialAlertDialogBuilder(this)
            .setTitle(StringResolver.resolve(R.string.app_name))
            .setMessage(
                StringResolver.format(
                    R.string.app_review_message,
                    StringResolver.resolve(R.string.app_name)
                )
            )
            .setPositiveButton(
                StringResolver.resolve(R.string.app_review_dialog_positive_button),
                ::onReviewDialogPositive
            )
            .setNegativeButton(StringResolver.resolve(R.string.app_review_dialog_negative_button), null)
            .show()
    }

    /**
     * One intent can carry both extras. The source action runs first, then the onboarding resume,
     * which is skipped once onboarding is complete.
     */
    private fun handleLaunchIntent(intent: Intent?) {
        if (intent != null) {
            // Handle the action requested by the launch source
            if (intent.hasExtra("source")) {
                val source = intent.getStringExtra("source")
                source?.let {
                    handleSourceAction(it)
                }
            }

            // Resume onboarding if requested
            if (intent.hasExtra("resumeAtOnboarding")) {
                if (!InternalSettings.getBoolean("onboardingComplete")) {
                    onboardingSetupLauncher.launch(
                        Intent(
                            this,
                            OnBoardingSetupActivity::class.java
                        )
                    )
                }
            }
        }
    }

    /**
     * Maps each notification or launch "source" string to the screen or SDK call it needs. Unknown
     * strings fall through to else and are ignored.
     */
    private fun handleSourceAction(source: String) {
        when (source) {
            "usagestats" -> UMSDK.showUsageStatsPermissionActivity(this)
            "androidPermissions" -> {
                // Uses the same request code 3 as requestAndroidPermissions, so the results reach
                // the SDK through onRequestPermissionsResult.
                PermissionRequester.request(
                    this,
                    UMSDK.getAndroidPermissionsForMonitoring(),
                    3
                )
            }

            "androidPermissionsDenied" -> {
                // Permissions were denied, show settings
                openAppDetailsSettings()
            }

            "accessibilityPermission" -> UMSDK.showAccessibilityPermissionActivity(
                this
            )
            "recentsLock" -> SDKFacade.showRecentsScreen()

            "backgroundPowerUsage" -> {
                showBackgroundPowerGuidance()
            }

            "pleaseOpenApp" -> {
                // Launched Ok, do nothing.
            }

            "appReview" -> {
                showAppReviewDialog()
                SDKFacade.getNotificationProviderEx()?.cancelAppReviewNotification(this)
            }

            "openBrowser" -> SDKFacade.openBrowserLauncherLink(this)

            "appUpdate" -> SDKFacade.getSupportLib()?.startAppUpdate(
                this,
                4
            )

            "autoStart" -> {
                UMKeepAliveUtils.showAutoStartSettings(
                    this,
                    UMKeepAliveUtils.defaultAutoStartActivityDetails,
                    true
                )
            }

            "batteryOptimisation" -> {
                showBatteryOptimisationGuidance()
            }

            "accessibilityError" -> {
                showAccessibilityErrorGuidance()
            }

            "reportInstalledAppsPermission" -> {
                val intent = Intent(
                    this,
                    ReportInstalledAppsPermissionActivity::class.java
                )
                startActivity(intent)
            }

            "accountMeterReconnectionRequired" -> {
                // Starts MainActivity again only when the account meter is enabled.
                if (PassiveSettings.getBoolean("enableAccountMeter")) {
                    val intent = Intent(this, MainActivity::class.java)
                    startActivity(intent)
                }
            }

            else -> {
                // Other sources need no action
            }
        }
    }

    /**
     * The dialog cannot be cancelled, so the only way out is OK, which finishes the activity.
     */
    private fun showDeactivatedDialog(): AlertDialog {
        return MaterialAlertDialogBuilder(this)
            .setTitle(StringResolver.resolve(R.string.app_name))
            .setMessage(StringResolver.resolve(R.string.app_status_device_deactivated))
            .setCancelable(false)
            .setPositiveButton(StringResolver.resolve(R.string.dialog_okay), ::finishActivity)
            .show()
    }

    private fun finishActivity(dialog: DialogInterface, which: Int) {
        finish()
    }

    /**
     * The "package:" URI points the system app-details screen at this app.
     */
    private fun openAppDetailsSettings() {
        val intent = Intent("android.settings.APPLICATION_DETAILS_SETTINGS")
        intent.data = Uri.parse("package:$packageName")
        startActivity(intent)
    }

    private fun formatAppStartTime(): String {
        return DateFormatter.format(Date(SDKFacade.getAppStartTime()))
    }

    /**
     * A stored time of zero or less is shown as "N/A".
     */
    private fun formatLastUploadTime(): String {
        val lastUploadTime = UMSDK.getLastUploadTime()
        return if (lastUploadTime > 0) DateFormatter.format(Date(lastUploadTime)) else "N/A"
    }

    /**
     * Builds the dev-mode status card from SDK state. If the package lookup fails, the exception
     * message is shown in place of the version. A version of "0.0.0" is replaced by the formatted
     * build date.
     */
    private fun buildDebugStatusCard(): Card {
        var versionName: String? = try {
            val pInfo = packageManager.getPackageInfo(packageName, 0)
            pInfo.versionName
        } catch (e: PackageManager.NameNotFoundException) {
            e.message
        }

        if ("0.0.0" == versionName) {
            versionName = DateFormatter.format(SDKFacade.getBuildDate().getTime())
        }

        // When the SDK is deactivated, the body text shows only how to re-activate it, instead of
        // client and timing details.
        val detail = if (UMSDK.isSDKActivated()) {
            "Client: " + UMSDK.getPassiveClientKey() + "\n" +
                    "Build: " + versionName + " (release)" + "\n" +
                    "App start: " + formatAppStartTime() + "\n" +
                    "Last upload: " + formatLastUploadTime()
        } else {
            "SDK is deactivated." + "\n" + "\n" +
                    "Use the menu on the debug screen to re-activate."
        }

        val card = StatusCard()
        card.title = "Debug Mode"
        card.subtitle = "Connect to dev installed"
        card.bodyText = detail
        card.buttonLabel = "Debug Screen"
        card.action = Card.CardAction.DEBUG_PAGE
        card.iconRes = R.drawable.card_status_debug
        return card
    }

    // Options menu handling
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        val inflater = menuInflater
        inflater.inflate(R.menu.main_menu, menu)
        return true
    }

    /**
     * Only request code 3, the monitoring permissions, is handled. For example, grant results
     * [DENIED, GRANTED, GRANTED] pass all three to the SDK and then call
     * onAndroidPermissionGranted a single time.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == 3) {
            SDKFacade.onRequestPermissionsResult(permissions, grantResults)
            // If any permission was granted, notify the SDK once
            for (grantResult in grantResults) {
                if (grantResult == PackageManager.PERMISSION_GRANTED) {
                    UMSDK.onAndroidPermissionGranted(applicationContext)
                    break
                }
            }
        }
    }

    /**
     * When the app is enabled and the user is not yet registered or onboarded, the splash is
     * preset and marked shown before any view refresh. This means the result callbacks cannot hide
     * it; only the registration steps can.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        AppLogger.info("=====================")
        AppLogger.info("MainActivity.onCreate")
        AppLogger.info("=====================")
        super.onCreate(savedInstanceState)
        binding = MainBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setSupportActionBar(binding.topAppBar.topAppBar)
        title = StringResolver.resolve(R.string.app_name)
        val app = application as UsageMonitorApplication
        if (app.enabled && (!UMSDK.isUserRegistered() || !InternalSettings.getBoolean(
                "onboardingComplete"
            ))
        ) {
            splashBackgroundVisible = true
            splashShown = true
        } else {
            splashBackgroundVisible = false
            splashShown = false
        }

        val bottomNavigationView: BottomNavigationView = binding.bottomNavigation.bottomNavigationView
        setupNavigation(bottomNavigationView, R.id.nav_menu_home)


        // An extra handled here runs again for the same intent only if the activity is recreated.
        handleLaunchIntent(intent)
    }

    /**
     * A force_registration intent is stored with setIntent so that onPostResume finds the extra
     * and restarts registration. Other intents are handled at once and not stored, so getIntent
     * keeps the earlier one.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        if (intent.hasExtra("force_registration")) {
            setIntent(intent)
        } else {
            handleLaunchIntent(intent)
        }
    }

    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        // Upload needs registration, completed onboarding and a device that is not deactivated.
        // The "disableUploadButtonAndText" setting can also hide it.
        val isRegistered = UMSDK.isUserRegistered() &&
                InternalSettings.getBoolean("onboardingComplete") && !UMSDK.isDeviceDeactivated()
        val uploadDisabled = PassiveSettings.getBoolean("disableUploadButtonAndText")
        val showUploadButton = isRegistered && !uploadDisabled

        val uploadItem = menu.findItem(R.id.main_menu_upload_item)
        uploadItem.title = StringResolver.resolve(R.string.upload_button_title)
        uploadItem.isVisible = showUploadButton

        // Sync all services menu item only visible on the dev server
        val enableAccountMeter = PassiveSettings.getBoolean("enableAccountMeter")
        val syncAllServicesItem = menu.findItem(R.id.main_menu_sync_all_services)
        syncAllServicesItem.title =
            StringResolver.resolve(R.string.account_meter_sync_all_services_label)
        syncAllServicesItem.isVisible = isRegistered && enableAccountMeter && UsageMonitorApplication.isDevServerInstalled()

        return true
    }

    /**
     * The base class gets the first chance to handle the item. Home restarts this screen with
     * FLAG_ACTIVITY_CLEAR_TOP, which clears any activities above it.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val itemId = item.itemId

        // Handle item selection
        if (super.onOptionsItemSelected(item)) {
            return true
        }

        if (itemId == android.R.id.home) {
            val intent = Intent(this, MainActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            startActivity(intent)
            return true
        } else if (itemId == R.id.main_menu_upload_item) {
            // Forces the data upload, and an AccountMeter sync too when the account meter is
            // enabled. The progress dialog is shown only briefly and does not track when the
            // upload finishes.
            UMSDK.forceEndDgpAndUpload()

            if (PassiveSettings.getBoolean("enableAccountMeter")) {
                AccountMeterFacade.forceSync()
            }

            val uploadInProgressMessage =
                StringResolver.resolve(R.string.force_upload_progress_text)
            MessageDialogFragment.show(
                this,
                uploadInProgressMessage,
                "force_upload_progress_dialog"
            )

            // Dismiss the progress dialog after one second.
            val timer = Timer()
            val task: TimerTask = object : TimerTask() {
                override fun run() {
                    MessageDialogFragment.dismissExisting(
                        this@MainActivity,
                        "force_upload_progress_dialog"
                    )
                    // The timer is cancelled from inside its own task after the single run, which
                    // ends the timer's thread.
                    timer.cancel()
                }

            }
            timer.schedule(task, 1000)
            return true
        } else if (itemId == R.id.main_menu_sync_all_services) {
            // The sync-all menu item only calls resetState on the AccountMeter facade.
            AccountMeterFacade.resetState()
            return true
        }
        return false
    }

    /**
     * Each guidance screen uses its own launcher. That way result code 2 is routed to the matching
     * settings screen, here the device settings.
     */
    private fun showBackgroundPowerGuidance() {
        val title = StringResolver.resolve(R.string.background_power_usage_guidance_title)
        val bodyText = StringResolver.format(
            R.string.background_power_usage_guidance_body_text,
            StringResolver.resolve(R.string.app_name)
        )
        val skipButtonLabel = StringResolver.resolve(R.string.onboarding_skip_button_label)
        val nextButtonLabel = StringResolver.resolve(R.string.onboarding_next_button_label)

        GuidanceTextActivity.start(
            this,
            title,
            bodyText,
            skipButtonLabel,
            nextButtonLabel,
            backgroundPowerGuidanceLauncher
        )
    }

    /**
     * The result returns to batteryGuidanceLauncher, where code 2 opens the battery optimisation
     * settings.
     */
    private fun showBatteryOptimisationGuidance() {
        val title = StringResolver.resolve(R.string.battery_optimisation_guidance_title)
        val bodyText = StringResolver.format(
            R.string.battery_optimisation_guidance_body_text,
            StringResolver.resolve(R.string.app_name)
        )
        val skipButtonLabel = StringResolver.resolve(R.string.onboarding_skip_button_label)
        val nextButtonLabel = StringResolver.resolve(R.string.onboarding_next_button_label)

        GuidanceTextActivity.start(
            this,
            title,
            bodyText,
            skipButtonLabel,
            nextButtonLabel,
            batteryGuidanceLauncher
        )
    }

    /**
     * The result returns to accessibilityGuidanceLauncher, where code 2 opens the accessibility
     * permission screen.
     */
    private fun showAccessibilityErrorGuidance() {
        val title = StringResolver.resolve(R.string.accessibility_error_guidance_title)
        val bodyText = StringResolver.format(
            R.string.accessibility_error_guidance_body_text,
            StringResolver.resolve(R.string.app_name)
        )
        val skipButtonLabel = StringResolver.resolve(R.string.onboarding_skip_button_label)
        val nextButtonLabel = StringResolver.resolve(R.string.onboarding_next_button_label)

        GuidanceTextActivity.start(
            this,
            title,
            bodyText,
            skipButtonLabel,
            nextButtonLabel,
            accessibilityGuidanceLauncher
        )
    }

    // Lifecycle
    override fun onPause() {
        // Unregistering here pairs with the registration in onResume, so there is exactly one
        // registration at a time.
        super.onPause()
        LocalBroadcastManager.getInstance(this).unregisterReceiver(
            mMessageReceiver
        )
    }

    override fun onResume() {
        // The receiver is registered before super.onResume, and refreshScreen then redraws from
        // current state. This catches changes made while the screen was paused.
        val intentFilter = IntentFilter()

        intentFilter.addAction("ACTION_UPDATE_STATE")

        // Register broadcast receivers
        LocalBroadcastManager.getInstance(this).registerReceiver(
            mMessageReceiver, intentFilter
        )

        super.onResume()

        refreshScreen()

        SDKFacade.getSupportLib()?.handleAppUpdateOnResume(this, 4)
    }

    override fun onPostResume() {
        super.onPostResume()
        // Skips all flow checks when the activity is already finishing, for example after the
        // connect-to-dev result called finish.
        if (isFinishing) {
            return
        }

        UMSDK.onAppForeground(this)

        val restartRegistration = intent.hasExtra("force_registration")

        if (restartRegistration) {
            // The extra is removed before registration restarts, so later resumes do not restart
            // it again.
            intent.removeExtra("force_registration")

            setSplashScreenVisible(true)
            // Restart Zero config
            restartZeroConfig()
        } else {
            val app = application as UsageMonitorApplication
            // The enabled flag is a one-shot gate. At most one first-run step starts, in priority
            // order: registration, then legals, then onboarding. The flag is then cleared so later
            // resumes skip these checks.
            if (app.enabled) {
                if (!UMSDK.isUserRegistered()) {
                    // Hide home screen while registering.
                    setSplashScreenVisible(true)

                    // Dev-server installs choose a server first. Their result either restarts zero
                    // config or re-enables the gate and finishes.
                    if (UsageMonitorApplication.isDevServerInstalled()) {
                        val intent = Intent(this, ConnectToDevActivity::class.java)
                        connectToDevLauncher.launch(intent)
                    } else {
                        restartZeroConfig()
                    }
                } else if (SDKFacade.legalsNeedAccepting()) {
                    setSplashScreenVisible(true)
                    startLicenceFlow()
                } else if (!InternalSettings.getBoolean("onboardingComplete")) {
                    setSplashScreenVisible(true)
                    startOnboarding()
                }
                app.enabled = false
            }
        }

        // Runs on every resume, so a deactivation that happened in the background shows its dialog
        // when the app returns.
        checkDeviceDeactivated()
    }

    // Service Operations
    override fun onSyncClick(
        serviceAndLastSyncActivity: ServiceData,
        progressBar: ProgressBar,
        syncNowText: TextView
    ) {
        // Works only on dev-server installs. Each click creates a new main-thread scope, which is
        // used only to run the completion callback.
        if (UsageMonitorApplication.isDevServerInstalled()) {
            val job = SupervisorJob()
            val scope = CoroutineScope(Dispatchers.Main + job)

            val serviceName =
                AccountMeterFacade.getServiceDisplayData(serviceAndLastSyncActivity.serviceId).displayName
            // The completion callback passed here runs launchSyncCompletion, which restores the
            // row's views once the sync finishes.
            AccountMeterFacade.syncServiceSilently(serviceAndLastSyncActivity.serviceId) {
                launchSyncCompletion(scope, serviceName, progressBar, syncNowText)
            }

            AppLogger.log("Sync requested for $serviceName")
            Toast.makeText(
                this,
                StringResolver.format(R.string.account_meter_sync_requested_toast, serviceName),
                Toast.LENGTH_SHORT
            ).show()
        }
    }

    /**
     * Logs completion, then on the main thread hides the progress bar and shows the "sync now"
     * text again. The view changes must happen on the main thread.
     */
    private fun launchSyncCompletion(
        scope: CoroutineScope,
        serviceName: String,
        progressBar: ProgressBar,
        syncNowText: TextView
    ) {
        scope.launch {
            withContext(Dispatchers.Main) {
                AppLogger.log("Sync complete for $serviceName")
                progressBar.visibility = View.GONE
                syncNowText.visibility = View.VISIBLE
            }
        }
    }

    companion object
}
