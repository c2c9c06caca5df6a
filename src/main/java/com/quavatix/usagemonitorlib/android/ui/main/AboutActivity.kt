/*
 * About screen with a tab strip over a ViewPager. The About tab is always added, and the Terms and
 * Privacy tabs are added only when the SDK reports a non-empty local URL for each. Tabs and
 * fragments are appended in the same order, so a tab's position equals its page index, and the two
 * listeners keep the tabs and pages in sync in both directions. The current page index is saved
 * and restored across recreation, and the bottom navigation is set up with About selected.
 */
package com.quavatix.usagemonitorlib.android.ui.main

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.quavatix.usagemonitor.android.core.SDKFacade
import com.quavatix.usagemonitor.androidui.R
import com.quavatix.usagemonitor.androidui.databinding.AboutActivityBinding
import com.quavatix.usagemonitorlib.android.ui.utils.StringResolver
import java.util.ArrayList

class AboutActivity : BottomNavigationActivity() {
	private lateinit var binding : AboutActivityBinding

	override fun onCreate(savedInstanceState : Bundle?) {
		super.onCreate(savedInstanceState)

		binding = AboutActivityBinding.inflate(layoutInflater)
		setContentView(binding.root)

		val toolbar = binding.topAppBarInclude.topAppBar
		setSupportActionBar(toolbar)
		title = StringResolver.getString(R.string.title_about)

		val termsUrl = SDKFacade.localTermsFileUrl
		val privacyPolicyUrl = SDKFacade.localPrivacyPolicyFileUrl

		val fragmentsList = ArrayList<Fragment>()

		val tabLayout = binding.aboutTabLayout
		val viewPager = binding.aboutViewPager

		// With both URLs missing, only the About tab would remain, so the strip is hidden. The
		// About page is still added below.
		if((termsUrl.isNullOrEmpty()) && (privacyPolicyUrl.isNullOrEmpty())) {
			tabLayout.visibility = View.GONE // Hide the tabs if neither URL is set
		}

			val aboutTab = tabLayout.newTab()
				.setText(StringResolver.getString(R.string.about_screen_tab_about))
			tabLayout.addTab(aboutTab)
			fragmentsList.add(AboutFragment())

			// Example: with terms set and privacy empty, the tabs are About and Terms at positions
			// 0 and 1, and the pages are AboutFragment and a BrowserFragment at the same indices.
			if(!termsUrl.isNullOrEmpty()) {
				val termsTab = tabLayout.newTab()
					.setText(StringResolver.getString(R.string.about_screen_tab_terms))
				tabLayout.addTab(termsTab)
				fragmentsList.add(createWebFragment(termsUrl))
			}

			if(!privacyPolicyUrl.isNullOrEmpty()) {
				val privacyTab = tabLayout.newTab()
					.setText(StringResolver.getString(R.string.about_screen_tab_privacy))
				tabLayout.addTab(privacyTab)
				fragmentsList.add(createWebFragment(privacyPolicyUrl))
			}

			// The adapter gets the list only after every page has been appended, and its page
			// order must match the order the tabs were added in.
			val adapter = ViewPagerAdapter(supportFragmentManager, fragmentsList)
			viewPager.adapter = adapter

			// Synchronize tabs with fragments
			viewPager.addOnPageChangeListener(TabLayout.TabLayoutOnPageChangeListener(tabLayout))
			tabLayout.addOnTabSelectedListener(Tab2FragmentListener(viewPager))

			// Reset to first tab
			viewPager.currentItem = 0

		val navigationView = binding.bottomNavigation.bottomNavigationView
		setupNavigation(navigationView, R.id.nav_menu_about)
	}

	override fun onSaveInstanceState(outState: Bundle) {
		super.onSaveInstanceState(outState)
		// Saved under selected_tab so that onRestoreInstanceState can put the pager back on the
		// same page index.
		outState.putInt("selected_tab", binding.aboutViewPager.currentItem)
	}

	override fun onRestoreInstanceState(savedInstanceState: Bundle) {
		val tabIndex = savedInstanceState.getInt("selected_tab")
		binding.aboutViewPager.currentItem = tabIndex
	}

	/**
	 * Passes the URL in the fragment's arguments under ARG_URL, the same key BrowserActivity uses
	 * when it creates a BrowserFragment.
	 */
	private fun createWebFragment(url: String): Fragment {
		val fragment = BrowserFragment()
		val args = Bundle().apply {
			putString("ARG_URL", url)
		}
		fragment.arguments = args
		return fragment
	}

	/**
	 * Forwards tab taps to the pager by position. Reselecting or unselecting a tab needs no
	 * action, and a null tab is ignored.
	 */
	class Tab2FragmentListener(private val viewPager: ViewPager) : TabLayout.OnTabSelectedListener {
		override fun onTabReselected(tab: TabLayout.Tab?) {
		}

		override fun onTabUnselected(tab: TabLayout.Tab?) {
		}

		override fun onTabSelected(tab: TabLayout.Tab?) {
			tab?.let { viewPager.currentItem = it.position }
		}
	}

	companion object {
	}

}
