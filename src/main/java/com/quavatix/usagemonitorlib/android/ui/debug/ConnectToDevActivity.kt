/*
 * Shows the app version and build date, and on OK saves the autostart-notification choice,
 * optionally points the SDK at the server picked by radio button, and closes with RESULT_OK.
 * onCreate must run first, because onOKButtonClicked and showBuildInfo both read the lateinit
 * binding it sets up.
 */
package com.quavatix.usagemonitorlib.android.ui.debug

import android.content.pm.PackageManager
import android.os.Bundle
import android.view.View
import com.quavatix.usagemonitor.android.UMSDK
import com.quavatix.usagemonitor.android.core.SDKFacade
import com.quavatix.usagemonitor.android.settings.InternalSettings
import com.quavatix.usagemonitor.android.settings.UMSettingsEditor
import com.quavatix.usagemonitor.androidui.R
import com.quavatix.usagemonitor.androidui.databinding.ConnectToDevActivityBinding
import com.quavatix.usagemonitorlib.android.ui.baseactivities.BaseActionBarActivity
import com.quavatix.usagemonitorlib.android.ui.utils.DateFormatter
import com.quavatix.usagemonitorlib.android.ui.utils.AppLogger
import com.quavatix.usagemonitorlib.android.ui.utils.StringResolver

class ConnectToDevActivity : BaseActionBarActivity() {
	private lateinit var binding : ConnectToDevActivityBinding

	override fun onCreate(savedInstanceState : Bundle?) {
		super.onCreate(savedInstanceState)

		binding = ConnectToDevActivityBinding.inflate(layoutInflater)
		setContentView(binding.root)

		val toolbar = binding.topAppBarInclude.topAppBar
		setSupportActionBar(toolbar)
		title = StringResolver.getString(R.string.app_name)

		showBuildInfo()
	}

	/**
	 * When neither server radio button is checked, the address is null and the URL update below is
	 * skipped. The notification setting is still saved and committed in that case.
	 */
	fun onOKButtonClicked(view : View) {
		// which server do you want to use
		val mainServerAddress = when {
			binding.mainServerDevRadioButton.isChecked -> "dev.analyzeme.net"
			binding.mainServerProdRadioButton.isChecked -> "www.analyzeme.net"
			else -> null
		}

		// start up notification on/off
		val startupNotification = binding.enableAutostartNotification.isChecked
		// The setting is committed before the SDK URLs change and before finish, so it is kept
		// even when no server was picked.
		val editor : UMSettingsEditor = InternalSettings.editor
		editor.set("enableAutostartNotification", startupNotification)
		editor.commit()
		AppLogger.info("======== Connect to dev ========")
		AppLogger.info(" Server group id: $mainServerAddress")
		AppLogger.info("================================")

		// change the url and good bye!
		mainServerAddress?.let {
			UMSDK.updateUrls(it)
		}

		// RESULT_OK is returned in every case, including when no server was chosen, so the caller
		// cannot tell from the result code whether the URLs changed.
		setResult(RESULT_OK)
		finish()
	}

	/**
	 * If getPackageInfo throws NameNotFoundException, the exception message is shown in place of
	 * the version string instead of ending the screen.
	 */
	private fun showBuildInfo() {
		// version
		@Suppress("DEPRECATION")
		val version = try {
			val pInfo = packageManager.getPackageInfo(packageName, 0)
			pInfo.versionName
		}
		catch (e : PackageManager.NameNotFoundException) {
			e.localizedMessage
		}
		binding.appVersionTextView.text = "App version: $version"

		// build date
		binding.buildDateTextView.text = "Build date: " + DateFormatter.formatDate(SDKFacade.buildDate.time)
	}
}
