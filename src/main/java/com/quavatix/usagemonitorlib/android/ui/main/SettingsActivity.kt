/*
 * Settings screen that shows or hides the privacy mode, re-registration and language cards
 * according to PassiveSettings flags, and lets the user start or stop privacy mode through UMSDK
 * for a duration picked from a spinner. onCreate inflates the binding and decides once which cards
 * appear. onResume registers a local receiver for "ACTION_UPDATE_STATE", asks UMSDK to resend
 * unacknowledged broadcasts and refreshes the privacy views, and onPause unregisters the receiver.
 * Privacy mode uses two cards: a start card with the spinner and the on button, and a stop card
 * with the remaining time and the off button.
 */
package com.quavatix.usagemonitorlib.android.ui.main

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.View
import android.widget.ArrayAdapter
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.quavatix.usagemonitor.android.UMSDK
import com.quavatix.usagemonitor.android.settings.InternalSettings
import com.quavatix.usagemonitor.android.settings.PassiveSettings
import com.quavatix.usagemonitor.androidui.R
import com.quavatix.usagemonitor.androidui.databinding.SettingsActivityBinding
import com.quavatix.usagemonitorlib.android.ui.utils.StringResolver

class SettingsActivity : BottomNavigationActivity() {

    /**
     * Assigned in onCreate, and every other method reads it, so nothing here may run before
     * onCreate.
     */
    private lateinit var binding: SettingsActivityBinding

    private fun setupNavigation() {
        setSupportActionBar(binding.topAppBarInclude.topAppBar)
        title = StringResolver.resolve(R.string.title_settings)
        setupNavigation(binding.bottomNavigation.bottomNavigationView, R.id.nav_menu_settings)
    }

    /**
     * ArrayAdapter shows each item through toString, so the spinner displays the label, while
     * startPrivacyMode reads minutes back from the selected item.
     */
    private class PrivacyModeSpinnerItem(private val label: String, val minutes: Int) {

        override fun toString(): String {
            return label
        }
    }

    /**
     * Can run again from updatePrivacyViews when the setting turns on while the screen is open, so
     * texts, adapter and click listeners are all set again each time rather than added.
     */
    private fun showPrivacyModeViews() {
        binding.startPrivacyTitle.text = StringResolver.resolve(R.string.settings_title_privacy_mode)
        binding.stopPrivacyTitle.text = StringResolver.resolve(R.string.settings_title_privacy_mode)
        binding.privacyModeDescriptionText.text = StringResolver.resolve(R.string.settings_privacy_mode_description)
        binding.privacyModeOnButton.text = StringResolver.resolve(R.string.settings_toggle_privacy_mode_on)
        binding.privacyTimeRemainingLabel.text = StringResolver.resolve(R.string.settings_privacy_mode_start_time_label)
        binding.privacyModeOffButton.text = StringResolver.resolve(R.string.settings_toggle_privacy_mode_off)

        val privacyModeItems = arrayOf(
            PrivacyModeSpinnerItem(StringResolver.resolve(R.string.settings_privacy_mode_15_mins), 15),
            PrivacyModeSpinnerItem(StringResolver.resolve(R.string.settings_privacy_mode_30_mins), 30),
            PrivacyModeSpinnerItem(StringResolver.resolve(R.string.settings_privacy_mode_45_mins), 45),
            PrivacyModeSpinnerItem(StringResolver.resolve(R.string.settings_privacy_mode_60_mins), 60),
            PrivacyModeSpinnerItem(StringResolver.resolve(R.string.settings_privacy_mode_90_mins), 90),
            PrivacyModeSpinnerItem(StringResolver.resolve(R.string.settings_privacy_mode_120_mins), 120),
            PrivacyModeSpinnerItem(StringResolver.resolve(R.string.settings_privacy_mode_180_mins), 180)
        )

        val spinnerArrayAdapter = ArrayAdapter(this, R.layout.spinner_item, privacyModeItems)
        spinnerArrayAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item)
        binding.privacySpinner.adapter = spinnerArrayAdapter

        // Preselect the duration last used, stored in milliseconds
        val lastSelectedDuration = InternalSettings.getLong("lastSetPrivacyModeDuration")
        // Integer division: a stored 1,800,000 ms gives 30, so index 1 is selected. A value that
        // matches no item, such as 20 minutes, selects nothing and leaves the spinner on its
        // current item.
        val durationMinutes = (lastSelectedDuration / 60000).toInt()
        // The range covers exactly the seven items above, so adding an item means widening it.
        for (i in 0..6) {
            if (privacyModeItems[i].minutes == durationMinutes) {
                binding.privacySpinner.setSelection(i)
                break
            }
        }

        // A positive remaining duration means privacy mode is still running, so the stop card with
        // the countdown is shown instead of the start card.
        if (UMSDK.getRemainingDurationInPrivacyMode() > 0L) {
            showRemainingPrivacyCard()
        } else {
            showStartPrivacyCard()
        }

        binding.privacyModeOnButton.setOnClickListener {
            startPrivacyMode()
        }
        binding.privacyModeOffButton.setOnClickListener {
            stopPrivacyMode()
        }
    }

    /**
     * Both flags must agree: privacy mode must be enabled and showStartPrivacyModeCard must be
     * false.
     */
    private fun isPrivacyModeEnabled(): Boolean {
        return PassiveSettings.getBoolean("privacyModeEnabled") &&
            !PassiveSettings.getBoolean("showStartPrivacyModeCard")
    }

    private fun hidePrivacyModeViews() {
        binding.startPrivacyCard.visibility = View.GONE
        binding.stopPrivacyCard.visibility = View.GONE
    }

    private fun hideReRegistration() {
        binding.registerCard.visibility = View.GONE
    }

    private fun hideLanguageSelection() {
        binding.userSelectableLanguageCard.visibility = View.GONE
    }

    private fun setupReRegister() {
        binding.registerButton.text = StringResolver.resolve(R.string.settings_title_re_register)
        binding.registerButton.setOnClickListener {
            showReRegisterDialog()
        }
    }

    private fun setupLanguages() {
        binding.userSelectableLanguageButton.text = StringResolver.resolve(R.string.user_selectable_languague)
        binding.userSelectableLanguageButton.setOnClickListener {
            showLanguageDialog(it)
        }
    }

    private fun showReRegisterDialog() {
        val dialog = ReRegisterDialogFragment()
        dialog.show(supportFragmentManager, "RE_REGISTER_DIALOG")
    }

    private fun showLanguageDialog(view: View) {

        val settingValue = PassiveSettings.getString("userSelectableLanguages")
        // The raw setting string is passed through unparsed. Parsing it is left to the dialog.
        val dialog = LanguageSelectionDialogFragment(settingValue)
        dialog.show(supportFragmentManager, "LANGUAGE_DIALOG")
    }

    private fun stopPrivacyMode() {
        // The card is switched before the SDK call, so the screen changes even if stopping takes
        // effect later.
        showStartPrivacyCard()
        UMSDK.stopPrivacyMode()
    }

    private fun startPrivacyMode() {
        // Selected minutes converted to milliseconds
        val duration = (binding.privacySpinner.selectedItem as PrivacyModeSpinnerItem).minutes.toLong() * 60000L
        UMSDK.startPrivacyMode(duration)
        // Shown after starting, so updateRemainingTime reads the duration UMSDK has just set.
        showRemainingPrivacyCard()
    }

    private fun updateRemainingTime() {
        // Truncates toward zero, so 89,999 ms shows as 1 minute and anything under 60,000 ms shows
        // as 0.
        val durationMinutes = (UMSDK.getRemainingDurationInPrivacyMode() / 60000).toInt()
        val text = StringResolver.resolvePlural(durationMinutes, R.string.minutes_singular, R.string.minutes_plural)
        binding.privacyTimeRemainingText.text = text
    }

    private fun showStartPrivacyCard() {
        binding.startPrivacyCard.visibility = View.VISIBLE
        binding.stopPrivacyCard.visibility = View.GONE
    }

    private fun showRemainingPrivacyCard() {
        binding.startPrivacyCard.visibility = View.GONE
        binding.stopPrivacyCard.visibility = View.VISIBLE
        updateRemainingTime()
    }

    /**
     * Runs on each resume and each state broadcast. It rebuilds or hides the cards only when the
     * setting and the current visibility disagree, then refreshes the countdown or falls back to
     * the start card once the time has run out.
     */
    private fun updatePrivacyViews() {
        val shouldShowPrivacyModeViews = isPrivacyModeEnabled()
        // Card visibility is the only record of whether the privacy views are on screen. No
        // separate flag is kept.
        val isShowingPrivacyModeViews = binding.startPrivacyCard.visibility == View.VISIBLE ||
            binding.stopPrivacyCard.visibility == View.VISIBLE
        if (shouldShowPrivacyModeViews && !isShowingPrivacyModeViews) {
            showPrivacyModeViews()
        } else if (!shouldShowPrivacyModeViews && isShowingPrivacyModeViews) {
            hidePrivacyModeViews()
        }

        if (binding.stopPrivacyCard.visibility == View.VISIBLE) {
            if (UMSDK.getRemainingDurationInPrivacyMode() > 0L) {
                updateRemainingTime()
            } else {
                showStartPrivacyCard()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = SettingsActivityBinding.inflate(layoutInflater)
        setContentView(binding.root)

        setupNavigation()

        if (isPrivacyModeEnabled()) {
            showPrivacyModeViews()
        } else {
            hidePrivacyModeViews()
        }

        // When the flag is set, the card is hidden and its button is never wired.
        if (PassiveSettings.getBoolean("disableReRegistration")) {
            hideReRegistration()
        } else {
            setupReRegister()
        }

        val userSelectableLanguages = PassiveSettings.getString("userSelectableLanguages")
        // The language card appears only if parsing the setting yields at least one language.
        if (UserSelectableLanguage.parseLanguages(userSelectableLanguages).isNotEmpty()) {
            setupLanguages()
        } else {
            hideLanguageSelection()
        }
    }

    private val messageReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (intent.action == "ACTION_UPDATE_STATE") {
                updatePrivacyViews()
                // Acknowledged only after the views are updated. Broadcasts left unacknowledged
                // are resent from onResume.
                UMSDK.acknowledgeBroadcast(intent)
            }
        }
    }

    override fun onPause() {
        super.onPause()
        // While paused, state broadcasts are not received. onResume makes up for this by
        // requesting a resend and refreshing directly.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(messageReceiver)
    }

    override fun onResume() {
        super.onResume()

        val intentFilter = IntentFilter()
        intentFilter.addAction("ACTION_UPDATE_STATE")
        LocalBroadcastManager.getInstance(this).registerReceiver(messageReceiver, intentFilter)

        // Must come after registration so that the resent broadcasts reach messageReceiver.
        UMSDK.resendUnacknowledgedBroadcasts()

        // Refreshes directly as well, so time that passed while paused shows even if no broadcast
        // arrives.
        updatePrivacyViews()
    }
}
