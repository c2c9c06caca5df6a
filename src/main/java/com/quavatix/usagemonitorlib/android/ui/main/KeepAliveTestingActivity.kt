/*
 * Shows a test screen whose seven switches mirror boolean test flags kept in InternalSettings,
 * alongside read-only labels describing three generic rules and the unlocked state from
 * InternalRulesWatcher. onCreate inflates the layout, then loadSettings fills the switches and
 * labels from their stored values. The test button runs saveSettings, which writes every switch
 * back through the InternalSettings editor, commits, and then starts MainActivity. Each key
 * written in saveSettings must match the key read in loadSettings, or a switch would not show its
 * saved value.
 */
package com.quavatix.usagemonitorlib.android.ui.main

import android.content.Intent
import android.os.Bundle
import android.view.View
import com.quavatix.usagemonitor.android.accessibility.mainprocess.InternalRulesWatcher
import com.quavatix.usagemonitor.android.core.SDKFacade
import com.quavatix.usagemonitor.android.settings.InternalSettings
import com.quavatix.usagemonitor.androidui.R
import com.quavatix.usagemonitor.androidui.databinding.KeepAliveTestingBinding
import com.quavatix.usagemonitorlib.android.ui.baseactivities.BaseActionBarActivity
import com.quavatix.usagemonitorlib.android.ui.utils.StringResolver

class KeepAliveTestingActivity : BaseActionBarActivity()
{
    private lateinit var binding: KeepAliveTestingBinding

    override fun onCreate(savedInstanceState: Bundle?)
    {
        super.onCreate(savedInstanceState)

        binding = KeepAliveTestingBinding.inflate(layoutInflater)
        setContentView(binding.root)

        setSupportActionBar(binding.topAppBar.topAppBar)
        title = StringResolver.getString(R.string.title_support_keep_alive)

        // Must run after the binding is inflated, because loadSettings writes straight into the
        // bound views.
        loadSettings()

        binding.testButton.setOnClickListener{ onSaveClick(this, it) }
    }

    private fun onSaveClick(activity: KeepAliveTestingActivity, view: View?)
    {
        activity.saveSettings()
    }

    /**
     * Reports whether the generic rule list holds the given name.
     */
    private fun hasGenericRule(ruleName: String) : Boolean
    {
        val rules = SDKFacade.getGenericRules()
        // A null rule list counts as absent, so if getGenericRules returns null every rule label
        // reads "false" instead of throwing.
        return rules?.contains(ruleName) ?: false
    }

    private fun saveSettings()
    {
        // Keys here are the same strings read back in loadSettings.
        with (InternalSettings.editor)
        {
            set("testBackgroundPowerUsage", binding.backgroundPowerUsageSwitch.isChecked)
            set("testExcludeFromBackgroundPowerUsage", binding.excludeFromBackgroundPowerUsageSwitch.isChecked)
            set("testPromptForAutoStart", binding.promptForAutostartSwitch.isChecked)
            set("testIgnoreBatteryOptimisation", binding.ignoreBatteryOptimisationSwitch.isChecked)
            set("testPromptToLockToRecentsScreen", binding.promptToLockToRecentsSwitch.isChecked)
            set("testExcludeFromRecents", binding.excludeFromRecentsSwitch.isChecked)
            set("testShowSwipeAwayWarning", binding.showSwipeAwayWarningSwitch.isChecked)

            // Runs only after all seven values are set.
            commit()
        }

        // MainActivity is opened after the values are stored.
        startActivity(Intent(this, MainActivity::class.java))
    }

    private fun loadSettings()
    {
        with (InternalSettings)
        {
            binding.backgroundPowerUsageSwitch.isChecked = getBoolean("testBackgroundPowerUsage")
            binding.excludeFromBackgroundPowerUsageSwitch.isChecked = getBoolean("testExcludeFromBackgroundPowerUsage")
            binding.promptForAutostartSwitch.isChecked = getBoolean("testPromptForAutoStart")
            binding.ignoreBatteryOptimisationSwitch.isChecked = getBoolean("testIgnoreBatteryOptimisation")
            binding.promptToLockToRecentsSwitch.isChecked = getBoolean("testPromptToLockToRecentsScreen")
            binding.excludeFromRecentsSwitch.isChecked = getBoolean("testExcludeFromRecents")
            binding.showSwipeAwayWarningSwitch.isChecked = getBoolean("testShowSwipeAwayWarning")

            // rule names
            val ruleBackgroundPrefix = InternalRulesWatcher.backgroundPowerUsageRuleNamePrefix
            // Each prefix serves twice: as the argument to the description text and as the name
            // looked up by hasGenericRule.
            val ruleAutostartPrefix = InternalRulesWatcher.autostartRuleNamePrefix
            val ruleRecentsLockPrefix = InternalRulesWatcher.recentsLockRuleNamePrefix

            // current state
            binding.ruleBackgroundDesc.text = StringResolver.getFormattedString(R.string.keep_alive_rule_description, ruleBackgroundPrefix)
            // Boolean.toString gives the literal "true" or "false".
            binding.ruleBackgroundValue.text = hasGenericRule(ruleBackgroundPrefix).toString()
            binding.ruleAutostartDesc.text = StringResolver.getFormattedString(R.string.keep_alive_rule_description, ruleAutostartPrefix)
            binding.ruleAutostartValue.text = hasGenericRule(ruleAutostartPrefix).toString()
            binding.ruleRecentsDesc.text = StringResolver.getFormattedString(R.string.keep_alive_rule_description, ruleRecentsLockPrefix)
            binding.ruleRecentsValue.text = hasGenericRule(ruleRecentsLockPrefix).toString()
            // Shows the unlocked state through its own toString.
            binding.stateValue.text = InternalRulesWatcher.unlockedState.toString()
        }
    }
}
