package com.quavatix.usagemonitorlib.android.ui.baseactivities

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.quavatix.usagemonitor.android.core.SDKFacade

open class BaseActionBarActivity : AppCompatActivity() {
    private var displayLanguageTag: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ActivityHelper.excludeFromRecents(this)

        //Remember the display language so a change can be detected on resume
        displayLanguageTag = SDKFacade.displayLanguageTag
    }

    open fun allowsGuests() : Boolean
    {
        return false
    }

    override fun onResume() {
        super.onResume()
        ActivityHelper.enforceGuestAndLanguage(this, allowsGuests(), displayLanguageTag)
    }
}
