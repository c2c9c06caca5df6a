package com.quavatix.usagemonitorlib.android.ui.main

import android.os.Bundle
import android.view.View
import com.quavatix.usagemonitor.android.UMSDK
import com.quavatix.usagemonitor.android.core.SDKFacade
import com.quavatix.usagemonitor.androidui.R
import com.quavatix.usagemonitor.androidui.databinding.OnboardingTextActivityBinding
import com.quavatix.usagemonitorlib.android.ui.baseactivities.BaseActionBarActivity
import com.quavatix.usagemonitorlib.android.ui.utils.StringResolver

/**
 * Asks the user to agree to reporting installed apps. The caller receives result code 2 on agree
 * and 1 on disagree.
 */
class ReportInstalledAppsPermissionActivity : BaseActionBarActivity() {

    private lateinit var binding: OnboardingTextActivityBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = OnboardingTextActivityBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // Set the default toolbar behaviour
        setupToolbar(binding.topAppBar.topAppBar)

        // Set the title
        title = StringResolver.resolve(R.string.report_installed_apps_permission_activity_title)

        // Populate the body text, skip button, and next button based on the custom configuration settings
        binding.bodyText.text =
            StringResolver.format(
                R.string.report_installed_apps_permission_activity_body_text,
                StringResolver.resolve(R.string.app_name)
            )
        // The skip button acts as Disagree and the next button as Agree. Their texts come from the
        // disagree and agree strings.
        binding.skipButton.text =
            StringResolver.resolve(R.string.report_installed_apps_permission_activity_disagree_button)
        binding.nextButton.text =
            StringResolver.resolve(R.string.report_installed_apps_permission_activity_agree_button)

        binding.skipButton.setOnClickListener { onDisagreeButtonClicked(this, it) }
        binding.nextButton.setOnClickListener { onAgreeButtonClicked(this, it) }
    }

    /**
     * Handler for when the user pressed the Disagree button
     *
     * @param activity The activity that's currently visible
     * @param view The disagree button that was clicked on
     */
    private fun onDisagreeButtonClicked(activity: ReportInstalledAppsPermissionActivity, view: View?) {
        activity.rejectInstalledAppsPermission()
    }

    /**
     * Handler for when the user pressed the Agree button
     *
     * @param activity The activity that's currently visible
     * @param view The agree button that was clicked on
     */
    private fun onAgreeButtonClicked(activity: ReportInstalledAppsPermissionActivity, view: View?) {
        activity.grantInstalledAppsPermission()
    }


    /**
     * Enables the Report Installed Apps permission and finishes the activity, returning a success result to
     * the caller
     */
    private fun grantInstalledAppsPermission() {
        // Enable the permission
        UMSDK.setReportInstalledAppsPermissionGranted(true)

        // Cancel the report installed apps permission notification
        SDKFacade.getNotificationProvider()?.cancelReportInstalledAppsPermissionNotification(this)

        // Set the accepted result for the caller and finish the activity
        setResult(2)
        // Result code 2 means agreed. The permission flag is set and the notification cancelled
        // before the activity finishes.
        finish()
    }

    /**
     * Sets the Report Installed Apps permission result to rejected and finishes the activity,
     * returning a rejected result to the caller
     */
    private fun rejectInstalledAppsPermission() {
        // Set the rejected result for the caller and finish the activity
        setResult(1)
        // Rejecting leaves the stored permission flag unchanged and does not cancel the
        // notification. Only result code 1 reports the refusal.
        finish()
    }
}
