/*
 * Base class for screens that have a bottom navigation bar. A subclass calls setupNavigation once
 * its layout exists. That call records the bar and the id of this screen's item, shows or hides
 * the optional items based on PassiveSettings and the SDK, and routes taps to other screens.
 * onResume applies the visibility rules again and restores the selected item, since settings can
 * change and a tap can leave a different item highlighted.
 */
package com.quavatix.usagemonitorlib.android.ui.main

import android.content.Intent
import android.text.TextUtils
import android.view.MenuItem
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.quavatix.usagemonitor.android.core.SDKFacade
import com.quavatix.usagemonitor.android.settings.PassiveSettings
import com.quavatix.usagemonitor.androidui.R
import com.quavatix.usagemonitorlib.android.ui.baseactivities.BaseActionBarActivity
import com.quavatix.usagemonitorlib.android.ui.utils.StringResolver

open class BottomNavigationActivity : BaseActionBarActivity() {
	/**
	 * Null until setupNavigation runs, so refreshNavigation does nothing before then.
	 */
	private var navigationView: BottomNavigationView? = null
	private var selectedId: Int = 0

	protected fun setupNavigation(navigationView: BottomNavigationView, selectedId: Int) {
		this.navigationView = navigationView
		this.selectedId = selectedId
		navigationView.setSelectedItemId(selectedId)
		updateMenuVisibility(navigationView)
		navigationView.setOnItemSelectedListener { item: MenuItem ->
			handleNavigationItem(this, item)
		}
	}

	protected fun refreshNavigation() {
		navigationView?.let {
			updateMenuVisibility(it)
			// Reset selection if it doesn't match
			if (it.selectedItemId != selectedId) {
				it.selectedItemId = selectedId
			}
		}
	}

	override fun onResume() {
		super.onResume()
		refreshNavigation()
	}

	/**
	 * FAQ shows only when the SDK has a non-empty local FAQ URL, and Help only when helpEnabled is
	 * set. Settings shows when privacy mode is on and its start card is not showing, or when
	 * re-registration is allowed, or when at least one language is parsed. Example:
	 * privacyModeEnabled true, showStartPrivacyModeCard true, disableReRegistration true and no
	 * languages together hide Settings.
	 */
	private fun updateMenuVisibility(navigationView: BottomNavigationView) {
		val userSelectableLanguages = PassiveSettings.getString("userSelectableLanguages")
		val languages = UserSelectableLanguage.parseLanguages(userSelectableLanguages)
		val privacyModeEnabled = PassiveSettings.getBoolean("privacyModeEnabled")
		val showStartPrivacyModeCard = PassiveSettings.getBoolean("showStartPrivacyModeCard")
		val disableRegistration = PassiveSettings.getBoolean("disableReRegistration")

		val isPrivacyMode = privacyModeEnabled && !showStartPrivacyModeCard
		val showFaq = !TextUtils.isEmpty(SDKFacade.localFAQFileUrl)
		val showSettings = isPrivacyMode || !disableRegistration || languages.size > 0
		val showHelp = PassiveSettings.getBoolean("helpEnabled")

		navigationView.menu.findItem(R.id.nav_menu_faq).isVisible = showFaq
		navigationView.menu.findItem(R.id.nav_menu_settings).isVisible = showSettings
		navigationView.menu.findItem(R.id.nav_menu_help).isVisible = showHelp
	}

	/**
	 * Returning true tells the bar to mark the tapped item as selected; an unknown id returns
	 * false and the selection is left unchanged.
	 */
	private fun handleNavigationItem(activity: BottomNavigationActivity, item: MenuItem): Boolean {
		return when (item.itemId) {
			R.id.nav_menu_home -> {
				activity.navigateTo(MainActivity::class.java)
				true
			}
			R.id.nav_menu_faq -> {
				activity.openFaq()
				true
			}
			R.id.nav_menu_about -> {
				activity.navigateTo(AboutActivity::class.java)
				true
			}
			R.id.nav_menu_help -> {
				activity.navigateTo(MainHelpActivity::class.java)
				true
			}
			R.id.nav_menu_settings -> {
				activity.navigateTo(SettingsActivity::class.java)
				true
			}
			else -> false
		}
	}

	private fun navigateTo(cls: Class<*>) {
		val intent = Intent(this, cls)
		launchIntent(intent)
	}

	private fun openFaq() {
		val intent = Intent(this, FaqBrowserActivity::class.java).apply {
			putExtra("title", StringResolver.getString(R.string.title_faqs))
			putExtra("url", SDKFacade.localFAQFileUrl)
		}
		launchIntent(intent)
	}

	/**
	 * From MainActivity, the target starts with FLAG_ACTIVITY_SINGLE_TOP and MainActivity stays
	 * underneath. Any other screen finishes itself first, so moving between secondary screens does
	 * not stack them.
	 */
	private fun launchIntent(intent: Intent) {
		if (this is MainActivity) {
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
			startActivity(intent)
		} else {
			finish()
			startActivity(intent)
		}
	}
}
