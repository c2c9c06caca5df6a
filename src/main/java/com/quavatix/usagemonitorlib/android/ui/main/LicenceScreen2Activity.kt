package com.quavatix.usagemonitorlib.android.ui.main

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.quavatix.usagemonitor.androidui.R
import com.quavatix.usagemonitorlib.android.ui.utils.StringResolver

/**
 * Accept or decline screen for terms and privacy policy. It uses tabs only when both files are
 * supplied.
 */
class LicenceScreen2Activity : LicenceActivityBase()
{
    override val actionButton get() = rightButton

    override fun finishWithResult()
    {
        // add the urls that were on our intent last time back on to the result.
        val accepted = Intent()
        // The original URLs are echoed back so the caller knows which documents were accepted. A
        // missing extra comes back as a null value.
        accepted.putExtra("EXTRA_ACCEPTED_TERMS_ORIGINAL_URL", intent.extras?.getString("EXTRA_TERMS_ORIGINAL_URL"))
        accepted.putExtra("EXTRA_ACCEPTED_PRIVACY_POLICY_ORIGINAL_URL", intent.extras?.getString("EXTRA_PRIVACY_POLICY_ORIGINAL_URL"))

        // finish as before
        setResult(RESULT_FIRST_USER, accepted)
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?)
    {
        super.onCreate(savedInstanceState)

        // get the file URLs
        //
        val tncFile = intent.extras?.getString("EXTRA_TERMS_FILE_URL")
        // The terms file is preferred when only one tab is shown. With neither file no page loads
        // and the Accept button stays visible.
        val ppFile = intent.extras?.getString("EXTRA_PRIVACY_POLICY_FILE_URL")

        // if both are specified, show in a tab control
        //
        if (tncFile != null && ppFile != null)
        {
            // show and populate tab layout
            //
            val tabLayout = binding.licenceTabLayout
            val viewPager = binding.licenceViewPager

            // add fragments and tabs
            val fragments = ArrayList<Fragment>()

            // Tab order must match the order of the fragments list, since a tab's position is used
            // as the pager index.
            tabLayout.addTab(tabLayout.newTab().setText(StringResolver.getString(R.string.licence_screen_tab_terms)))
            // Each loadPage raises the pending count, so Accept appears only after both pages
            // report loaded.
            val termsAndConditions = loadPage(tncFile)
            fragments.add(termsAndConditions)

            tabLayout.addTab(tabLayout.newTab().setText(StringResolver.getString(R.string.licence_screen_tab_privacy)))
            val privacyPolicy = loadPage(ppFile)
            fragments.add(privacyPolicy)

            // set up pager adapter
            //
            viewPager.adapter = ViewPagerAdapter(supportFragmentManager, fragments)

            // keep tabs and pager in sync
            viewPager.addOnPageChangeListener(TabLayout.TabLayoutOnPageChangeListener(tabLayout))
            // The page listener moves tabs when the pager is swiped; this one moves the pager when
            // a tab is tapped.
            tabLayout.addOnTabSelectedListener(TabPageSyncListener(viewPager))

            // select first tab
            viewPager.currentItem = 0
        }
        // otherwise, just show the single content page
        else if (tncFile != null)
        {
            // hide the tab bar
            binding.licenceTabLayout.visibility = View.GONE

            // use content layout
            addPageFragment(R.id.tabContent, tncFile)
        }
        else if (ppFile != null)
        {
            // hide the tab bar
            binding.licenceTabLayout.visibility = View.GONE

            // use content layout
            addPageFragment(R.id.tabContent, ppFile)
        }

        // set up buttons
        //
        rightButton.text = StringResolver.getString(R.string.licence_screen_accept)
        leftButton.text = StringResolver.getString(R.string.licence_screen_decline)

        // set listeners for buttons
        //
        rightButton.setOnClickListener{ onAcceptClick(this, it) }
        leftButton.setOnClickListener{ onDeclineClick(this, it) }
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle)
    {
        super.onRestoreInstanceState(savedInstanceState)
        // A missing key reads as 0, the first tab.
        val selectedTab = savedInstanceState.getInt("selected_tab")
        binding.licenceViewPager.currentItem = selectedTab
    }

    override fun onSaveInstanceState(outState: Bundle)
    {
        super.onSaveInstanceState(outState)

        // This saves the pager index, which matches the tab position.
        outState.putInt("selected_tab", binding.licenceViewPager.currentItem)
    }

    private fun onAcceptClick(activity: LicenceScreen2Activity, view: View?)
    {
        activity.finishWithResult()
    }

    private fun onDeclineClick(activity: LicenceScreen2Activity, view: View?)
    {
        // Declining finishes without a result, so the caller sees RESULT_CANCELED.
        activity.close()
    }

    // switches the pager page when a tab is selected
    private class TabPageSyncListener(private val pager: ViewPager) : TabLayout.OnTabSelectedListener
    {
        override fun onTabUnselected(tab: TabLayout.Tab?)
        {
        }
        
        override fun onTabReselected(tab: TabLayout.Tab?)
        {
        }
        
        override fun onTabSelected(tab: TabLayout.Tab?)
        {
            // A null tab is ignored, leaving the pager where it is.
            if (tab != null)
                pager.currentItem = tab.position
        }
    }

    companion object
}
