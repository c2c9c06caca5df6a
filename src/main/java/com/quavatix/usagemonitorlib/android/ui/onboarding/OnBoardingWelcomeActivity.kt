/*
 * Shows the onboarding welcome screen, with the app name filled into the body text twice, and a
 * single button that ends the activity with result code 2. The binding must be inflated and set as
 * content before the toolbar and texts are set up.
 */
package com.quavatix.usagemonitorlib.android.ui.onboarding

import android.os.Bundle
import android.view.View
import com.quavatix.usagemonitor.androidui.R
import com.quavatix.usagemonitor.androidui.databinding.OnboardingWelcomeActivityBinding
import com.quavatix.usagemonitorlib.android.ui.baseactivities.BaseActionBarActivity
import com.quavatix.usagemonitorlib.android.ui.utils.StringResolver

class OnBoardingWelcomeActivity : BaseActionBarActivity() {

    private lateinit var binding: OnboardingWelcomeActivityBinding

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        
        binding = OnboardingWelcomeActivityBinding.inflate(layoutInflater)
        setContentView(binding.root)
        
        setupToolbar(binding.topAppBar.topAppBar)

        val appName = StringResolver.resolve(R.string.app_name)
        title = StringResolver.resolve(R.string.onboarding_welcome_title_v2)
        binding.bodyText.text = StringResolver.resolveFormatted(R.string.onboarding_welcome_body_text, appName, appName)
        binding.nextButton.text = StringResolver.resolve(R.string.onboarding_get_started_button_label)
        binding.nextButton.setOnClickListener { view -> handleGetStarted(this, view) }
    }

    private fun finishOnboarding() {
        // The caller receives result code 2 through its activity result; any change here must
        // match the code the caller checks for.
        setResult(2)
        finish()
    }

    companion object {
        /**
         * The clicked view is not used; the button only ends the activity through the given
         * instance.
         */
        private fun handleGetStarted(activity: OnBoardingWelcomeActivity, view: View) {
            activity.finishOnboarding()
        }
    }
}
