/*
 * Shows one onboarding step with a title, body text, an optional skip button and a next button,
 * all taken from extras on the launching intent. A caller opens it through the companion launcher
 * and reads the outcome from the registered result launcher: result code 1 when the user skips and
 * 2 when they continue. Clicking either button sets that code and then finishes the activity.
 */
package com.quavatix.usagemonitorlib.android.ui.onboarding

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.activity.result.ActivityResultLauncher
import com.quavatix.usagemonitor.androidui.R
import com.quavatix.usagemonitor.androidui.databinding.OnboardingTextActivityBinding
import com.quavatix.usagemonitorlib.android.ui.baseactivities.BaseActionBarActivity
import com.quavatix.usagemonitorlib.android.ui.utils.StringResolver

internal class GuidanceTextActivity : BaseActionBarActivity() {
    private lateinit var binding: OnboardingTextActivityBinding

    companion object {
        /**
         * The extra keys written here must match the ones onCreate reads, or the screen shows
         * fallback text.
         */
        fun start(
            sourceActivity: Activity,
            titleText: String,
            bodyText: String,
            skipButtonText: String?,
            nextButtonText: String,
            activityResultLauncher: ActivityResultLauncher<Intent>) {
            val intent = Intent(sourceActivity, GuidanceTextActivity::class.java)
            intent.putExtra("titleText", titleText)
            intent.putExtra("bodyText", bodyText)
            // A null skip text adds no extra at all, so hasExtra is false in onCreate and the skip
            // button is hidden.
            skipButtonText?.let { intent.putExtra("skipButtonText", it) }
            intent.putExtra("nextButtonText", nextButtonText)
            activityResultLauncher.launch(intent)
        }
    }

    private fun onSkipClick(view: View) {
        finishWithSkip()
    }

    private fun onNextClick(view: View) {
        finishWithNext()
    }

    private fun finishWithNext() {
        // Result code 2: user continued
        setResult(2)
        finish()
    }

    private fun finishWithSkip() {
        // Result code 1: user skipped
        setResult(1)
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.binding = OnboardingTextActivityBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setupToolbar(binding.topAppBar.topAppBar)
        // When the title extra is absent, the app name resource becomes the title.
        setTitle(intent.getStringExtra("titleText") ?: StringResolver.resolve(R.string.app_name))
        val intent = this.intent
        binding.bodyText.text = intent.getStringExtra("bodyText") ?: ""
        if (intent.hasExtra("skipButtonText")) {
            // If the extra exists but holds no string, the button shows empty text and stays
            // clickable.
            binding.skipButton.text = intent.getStringExtra("skipButtonText") ?: ""
            binding.skipButton.setOnClickListener(this::onSkipClick)
        }
        else {
            // INVISIBLE keeps the button's space in the layout, and no click listener is attached.
            binding.skipButton.visibility = View.INVISIBLE
        }
        binding.nextButton.text  = intent.getStringExtra("nextButtonText") ?: ""
        binding.nextButton.setOnClickListener(this::onNextClick)
    }
}
