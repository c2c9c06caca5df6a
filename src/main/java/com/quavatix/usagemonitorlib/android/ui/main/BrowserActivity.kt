/*
 * Hosts a BrowserFragment for the url and title passed as intent extras. launch builds that intent
 * and starts it through the caller's ActivityResultLauncher, so any result goes back to that
 * launcher.
 */
package com.quavatix.usagemonitorlib.android.ui.main

import android.content.Intent
import android.os.Bundle
import androidx.activity.result.ActivityResultLauncher
import androidx.fragment.app.FragmentActivity
import com.quavatix.usagemonitor.androidui.R
import com.quavatix.usagemonitor.androidui.databinding.BrowserActivityBinding
import com.quavatix.usagemonitorlib.android.ui.baseactivities.BaseActionBarActivity
import com.quavatix.usagemonitorlib.android.ui.utils.StringResolver

class BrowserActivity : BaseActionBarActivity() {

	private lateinit var binding: BrowserActivityBinding

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)

		binding = BrowserActivityBinding.inflate(layoutInflater)
		setContentView(binding.root)

		val toolbar = binding.topAppBarInclude.topAppBar
		setSupportActionBar(toolbar)

		// Extract URL from the Intent
		val url = intent.extras?.getString("url")
		// Without a url extra, no fragment is placed in the container.
		url?.let { loadBrowserFragment(it) }

		// Set the activity title from the Intent
		val screenTitle = intent.extras?.getString("title")
		// If the title extra is missing, the app name is used as the title.
		screenTitle?.let { title = it } ?: run {
			title = StringResolver.getString(R.string.app_name)
		}
	}

	/**
	 * replace leaves a single BrowserFragment in the container, whatever was there before; the URL
	 * reaches the fragment only through its arguments bundle.
	 */
	private fun loadBrowserFragment(url : String) {
		val fragment = BrowserFragment()
		val args = Bundle().apply {
			putString("ARG_URL", url)
		}
		fragment.arguments = args

		supportFragmentManager.beginTransaction()
			.replace(R.id.BrowserActivityFragment, fragment)
			.commit()
	}

	companion object {
		fun launch(
			activity: FragmentActivity,
			url: String,
			title: String,
			activityResultLauncher: ActivityResultLauncher<Intent>
		) {
			val intent = Intent(activity, BrowserActivity::class.java).apply {
				putExtra("url", url)
				putExtra("title", title)
			}
			activityResultLauncher.launch(intent)
		}
	}
}
