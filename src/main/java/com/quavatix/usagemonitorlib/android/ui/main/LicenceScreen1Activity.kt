/*
 * Shows a single licence page from the EXTRA_LICENCE_FILE_URL extra, with the left button and tab
 * bar hidden. Because actionButton is the right button, the base class keeps it invisible until
 * the page reports loaded, and pressing it ends the activity with RESULT_FIRST_USER.
 */
package com.quavatix.usagemonitorlib.android.ui.main

import android.os.Bundle
import android.view.View
import com.quavatix.usagemonitor.androidui.R
import com.quavatix.usagemonitorlib.android.ui.utils.StringResolver

// just show a single licence screen
//
class LicenceScreen1Activity : LicenceActivityBase()
{
    override val actionButton get() = rightButton

    override fun onCreate(savedInstanceState: Bundle?)
    {
        super.onCreate(savedInstanceState)

        leftButton.visibility = View.GONE
        rightButton.text = StringResolver.getString(R.string.licence_screen_next)

        // load the web page
        //
        val licenceFile = intent.getStringExtra("EXTRA_LICENCE_FILE_URL")
        // Without the extra no page is added, so the button is never hidden.
        if (licenceFile != null)
        {
            // hide the tab bar
            binding.licenceTabLayout.visibility = View.GONE

            // use content layout
            addPageFragment(R.id.tabContent, licenceFile)
        }

        // set listeners for buttons
        //
        rightButton.setOnClickListener{ onNextClick(this, it) }
    }

    private fun onNextClick(activity: LicenceScreen1Activity, view: View)
    {
        activity.finishWithResult()
    }

    companion object
}
