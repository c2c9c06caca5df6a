package com.quavatix.usagemonitorlib.android.ui.baseactivities

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.quavatix.usagemonitor.android.core.SDKFacade

open class BaseActionBarActivity : AppCompatActivity() {
    /**
     * Empty until onCreate stores the current language tag.
     */
    private var displayLanguageTag: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ActivityHelper.excludeFromRecents(this)

        //Remember the display language so a change can be detected on resume
        displayLanguageTag = SDKFacade.displayLanguageTag
    }

    /** The top-level screen has no Up arrow in its toolbar. */
    open fun isTopLevelActivity(): Boolean = false

    /** Makes [toolbar] the screen's action bar; below the top level its Up arrow closes the screen. */
    fun setupToolbar(toolbar: Toolbar) {
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(!isTopLevelActivity())
    }

    /**
     * The Up arrow always closes this screen rather than opening a parent; returning true marks it
     * handled.
     */
    override fun onSupportNavigateUp(): Boolean {
        finish()
        return true
    }

    /**
     * Override to return true on screens that guests may open. Otherwise onResume closes the
     * screen while guest mode is active.
     */
    open fun allowsGuests() : Boolean
    {
        return false
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so a guest session or language change made on another screen is
        // caught on return.
        ActivityHelper.enforceGuestAndLanguage(this, allowsGuests(), displayLanguageTag)
    }
}
