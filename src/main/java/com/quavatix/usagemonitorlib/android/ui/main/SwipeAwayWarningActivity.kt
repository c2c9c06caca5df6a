/*
 * Shows a warning screen whose title, body and close button text all come from resolved strings.
 * The button starts MainActivity and finishes this screen. onPause also finishes it, so any way of
 * leaving closes it.
 */
package com.quavatix.usagemonitorlib.android.ui.main

import android.content.Intent
import android.os.Bundle
import android.view.View
import com.quavatix.usagemonitor.androidui.R
import com.quavatix.usagemonitor.androidui.databinding.SwipeAwayWarningActivityBinding
import com.quavatix.usagemonitorlib.android.ui.baseactivities.BaseActionBarActivity
import com.quavatix.usagemonitorlib.android.ui.utils.StringResolver

class SwipeAwayWarningActivity : BaseActionBarActivity() {
    private lateinit var binding: SwipeAwayWarningActivityBinding

    override fun allowsGuests(): Boolean { return true }

    private fun openMainActivity(view: View) {
        val intent = Intent(this, MainActivity::class.java)
        startActivity(intent)
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = SwipeAwayWarningActivityBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setSupportActionBar(binding.topAppBarInclude.topAppBar)

        binding.titleTextView.text = StringResolver.get(R.string.swipe_away_warning_activity_title_text)
        binding.bodyTextView.text = StringResolver.get(R.string.swipe_away_warning_activity_body_text)
        binding.closeButton.text = StringResolver.get(R.string.swipe_away_warning_activity_button_label)
        binding.closeButton.setOnClickListener(){
            openMainActivity(it)
        }
    }

    /**
     * Every pause finishes this activity, including the one caused by starting MainActivity, so it
     * is never kept in the back stack.
     */
    override fun onPause() {
        super.onPause()
        finish()
    }
}
