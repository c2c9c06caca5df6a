/*
 * Fills the about screen from stored settings, SDK state and resolved strings. onCreateView stores
 * the binding, and onViewCreated reads it for every row, so the lifecycle order matters. Each row
 * gets formatted text, or is hidden with GONE when its source is empty, missing or turned off by a
 * setting. The registered-to row uses getUserLabel, which picks between the stored email's local
 * part and the SDK display name.
 */
package com.quavatix.usagemonitorlib.android.ui.main

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.quavatix.usagemonitor.android.UMSDK
import com.quavatix.usagemonitor.android.core.SDKFacade
import com.quavatix.usagemonitor.android.settings.PassiveSettings
import com.quavatix.usagemonitor.androidui.R
import com.quavatix.usagemonitor.androidui.databinding.AboutFragmentBinding
import com.quavatix.usagemonitorlib.android.ui.utils.AppLogger
import com.quavatix.usagemonitorlib.android.ui.utils.DateFormatter
import com.quavatix.usagemonitorlib.android.ui.utils.StringResolver
import java.util.Calendar
import java.util.Date

class AboutFragment : Fragment() {
    private lateinit var binding: AboutFragmentBinding

    private fun getUserLabel(): String {
        val userEmailAddress: String = PassiveSettings.getString("userEmailAddress") ?: ""
        val userDisplayName: String = UMSDK.getDisplayName() ?: ""

        val inviteCodeSuffix = StringResolver.get(R.string.invite_code_suffix)
        // An empty suffix is excluded first, since contains("") would match every email.
        val isInviteCodeSuffix =
            inviteCodeSuffix.isNotEmpty() && userEmailAddress.contains(
                inviteCodeSuffix
            )

        return if (isInviteCodeSuffix) userEmailAddress.substringBefore("@") else userDisplayName
    }

    private fun getAppVersionName() : String?
    {
        // Returns null instead of throwing when the fragment has no context or the package lookup
        // fails; the caller then leaves the version row with its layout text.
        return try {
            val context = this.context ?: return null
            val pManager = context.packageManager ?: return null
            val packageInfo = pManager.getPackageInfo(context.packageName, 0) ?: return null
            packageInfo.versionName
        } catch (e: Exception) {
            AppLogger.error("AboutFragment exception getting version ${e.message}")
            return null
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val aboutBodyString = StringResolver.get(R.string.about_screen_body_text)

        // An empty body string hides the view instead of leaving a blank gap.
        if (aboutBodyString.isEmpty()) {
            binding.AboutBodyText.visibility = View.GONE
        } else {
            binding.AboutBodyText.text = aboutBodyString
        }

        val appVersionString = getAppVersionName()
        if (appVersionString!=null) {
            binding.VersionText.text = StringResolver.format(R.string.app_status_version, appVersionString)
        }

        binding.registeredToText.text = StringResolver.format(R.string.app_status_registered, getUserLabel())

        val panelistId = PassiveSettings.getString("panelistId")
        val aboutPageShowPanelistId = PassiveSettings.getBoolean("aboutPageShowPanelistId")

        // The panelist id shows only when the setting allows it and an id is stored.
        if (!aboutPageShowPanelistId || panelistId == null) {
            binding.panelistIdText.visibility = View.GONE
        } else {
            binding.panelistIdText.text = StringResolver.format(R.string.app_status_panelist_id, panelistId)
        }

        val disableUploadButtonAndText = PassiveSettings.getBoolean("disableUploadButtonAndText")
        if (disableUploadButtonAndText) {
            binding.lastUploadText.visibility = View.GONE
        } else {
            val lastUploadTime = UMSDK.getLastUploadTime()
            // A last-upload time of 0 or less means there is nothing to show, so the line is built
            // with an empty date.
            val lastUploadString = if (lastUploadTime > 0L) DateFormatter.format(Date(lastUploadTime)) else ""
            binding.lastUploadText.text = StringResolver.format(R.string.app_status_last_upload, lastUploadString)
        }

        val year = SDKFacade.buildDate.get(Calendar.YEAR)
        binding.copyrightText.text = StringResolver.format(R.string.about_screen_copyright_notice, year)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = AboutFragmentBinding.inflate(inflater, container, false);
        return binding.root
    }
}
