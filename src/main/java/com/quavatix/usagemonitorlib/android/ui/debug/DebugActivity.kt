/*
 * Debug screen that renders the SDK's HTML debug page in a WebView and offers two menu actions:
 * switching the SDK on or off, and resetting the stored onboarding state. Both the menu label and
 * the page depend on UMSDK.isSDKActivated(), so toggleSdk rebuilds the menu and reloads the page
 * right after changing that state. onResume reloads the page each time the screen comes back to
 * the foreground, so the page reflects changes made elsewhere.
 */
package com.quavatix.usagemonitorlib.android.ui.debug

import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import com.quavatix.usagemonitor.android.UMSDK
import com.quavatix.usagemonitor.android.core.SDKFacade
import com.quavatix.usagemonitor.android.settings.InternalSettings
import com.quavatix.usagemonitor.android.settings.UMSettingsEditor
import com.quavatix.usagemonitor.androidui.databinding.DebugActivityBinding
import com.quavatix.usagemonitorlib.android.ui.application.UsageMonitorApplication
import com.quavatix.usagemonitorlib.android.ui.baseactivities.BaseActionBarActivity
import com.quavatix.usagemonitorlib.android.ui.utils.ThemeUtils

class DebugActivity : BaseActionBarActivity() {
	/**
	 * Framework ids reused as the item ids of the two entries added in onCreateOptionsMenu.
	 * onOptionsItemSelected matches on these same fields, so the two values must stay distinct.
	 */
	private val selectTextModeId = android.R.id.selectTextMode
	private val maskId = android.R.id.mask

	private lateinit var binding : DebugActivityBinding

	override fun onCreate(savedInstanceState : Bundle?) {
		super.onCreate(savedInstanceState)

		binding = DebugActivityBinding.inflate(layoutInflater)
		setContentView(binding.root)

		ThemeUtils.configureWebView(binding.debugWebView)

		val toolbar = binding.topAppBarInclude.topAppBar
		setSupportActionBar(toolbar)
		title = "Debug"
	}

	override fun onResume() {
		super.onResume()
		refreshDebugScreen()
	}

	/**
	 * This runs again after invalidateOptionsMenu, which is how the first item's label switches
	 * between Activate and Deactivate.
	 */
	override fun onCreateOptionsMenu(menu : Menu) : Boolean {
		if(UMSDK.isSDKActivated()) {
			menu.add(0, selectTextModeId, 0, "Deactivate SDK")
		}
		else {
			menu.add(0, selectTextModeId, 0, "Activate SDK")
		}
		menu.add(0, maskId, 0, "Restart Onboarding")
		return true
	}

	override fun onOptionsItemSelected(item : MenuItem) : Boolean {
		when(item.itemId) {
			selectTextModeId -> {
				toggleSdk()
				return true
			}
			maskId -> {
				restartOnboarding()
				return true
			}
			else -> return super.onOptionsItemSelected(item)
		}
	}

	/**
	 * Writes the onboarding settings back to their starting values in one commit. The phase is
	 * cleared, and every boolean flag is set false except onboardingDoNotStartMonitoringYet, which
	 * is set true. Afterwards it sets enabled on the application and closes the screen; the cast
	 * throws ClassCastException if the application is not a UsageMonitorApplication.
	 */
	private fun restartOnboarding() {
		val editor : UMSettingsEditor = InternalSettings.editor
		// Let's start with a clean slate.
		editor.set("currentOnboardingPhase", "")
		editor.set("onboardingComplete", false)
		editor.set("onboardingDataCollectionPhaseNeeded", false)
		editor.set("onboardingPermissionsPhaseNeeded", false)
		editor.set("onboardingKeepRunningPhaseNeeded", false)
		editor.set("onboardingAttemptedBackgroundRunningStep", false)
		editor.set("onboardingAttemptedDisableBatteryOptimisationStep", false)
		editor.set("onboardingAttemptedAutoStartStep", false)
		editor.set("onboardingAttemptedLockTheAppStep", false)
		editor.set("onboardingAttemptedBackgroundPowerUsageStep", false)
		editor.set("onboardingDoNotStartMonitoringYet", true)
		editor.set("onboardingReportInstalledAppsPermissionGranted", false)

		editor.set("onboardingUserDeclinedAccessibilityStep", false)
		editor.set("onboardingUserDeclinedInstallVpnStep", false)
		editor.set("onboardingUserDeclinedCertificateStep", false)
		editor.set("onboardingUserDeclinedUsageStatsStep", false)
		editor.set("onboardingUserDeclinedAndroidPermissionsStep", false)
		editor.set("onboardingUserDeclinedReportInstalledAppsStep", false)
		editor.set("onboardingUserDeclinedBackgroundRunningStep", false)
		editor.set("onboardingUserDeclinedBatteryOptimisationStep", false)
		editor.set("onboardingUserDeclinedAutoStartStep", false)
		editor.set("onboardingUserDeclinedLockTheAppStep", false)
		editor.set("onboardingUserDeclinedBackgroundPowerUsageStep", false)
		editor.commit()

		(application as UsageMonitorApplication).enabled = true

		finish()
	}

	/**
	 * Chooses the call from the current state, then refreshes both the menu and the page so they
	 * match the new state.
	 */
	private fun toggleSdk() {
		if(UMSDK.isSDKActivated())
			UMSDK.deactivateSDK()
		else
			UMSDK.activateSDK()
		invalidateOptionsMenu()
		refreshDebugScreen()
	}

	/**
	 * Shows the SDK's HTML only while the SDK is activated and a fixed notice otherwise. Scrolling
	 * back to the top keeps newly loaded content from opening at the old scroll offset.
	 */
	private fun refreshDebugScreen() {
		if(UMSDK.isSDKActivated()) {
			loadHtml(SDKFacade.debugScreenHtml)
		}
		else {
			loadHtml("<p>SDK is deactivated.</p><p>Use the menu to re-activate.</p>")
		}
		binding.debugScrollView.scrollTo(0, 0)
	}

	/**
	 * loadData takes markup rather than a URL. The charset in the MIME type and the encoding
	 * argument tell the WebView to read the string as UTF-8.
	 */
	private fun loadHtml(html : String) {
		binding.debugWebView.loadData(html, "text/html; charset=utf-8", "UTF-8")
	}
}
