/*
 * Applies checks shared by the screens' base activities. excludeFromRecents is meant for onCreate,
 * and enforceGuestAndLanguage for every onResume. The second compares a language tag the caller
 * saved earlier with the current one.
 */
package com.quavatix.usagemonitorlib.android.ui.baseactivities

import android.app.Activity
import android.widget.Toast
import com.quavatix.usagemonitor.android.UMKeepAliveUtils
import com.quavatix.usagemonitor.android.core.SDKFacade
import com.quavatix.usagemonitor.android.settings.DeviceSpecificSettings
import com.quavatix.usagemonitor.androidui.R
import com.quavatix.usagemonitorlib.android.ui.utils.StringResolver

internal object ActivityHelper {
    /**
     * Hides the activity from the recents list only when the device-specific setting enables it;
     * otherwise it does nothing.
     */
    fun excludeFromRecents(activity: Activity) {
        if (DeviceSpecificSettings.excludeFromRecentsEnabled()) {
            UMKeepAliveUtils.excludeActivityFromRecents(activity)
        }
    }

    /**
     * The guest check and the language check are independent: both run on every call, and a screen
     * that is closed can still reach the language comparison.
     */
    fun enforceGuestAndLanguage(activity: Activity, allowGuests : Boolean, displayLanguageTag : String) {
        // Check restrictions
        if (SDKFacade.guestModeActive && !allowGuests) {
            Toast.makeText(activity, StringResolver.resolve(R.string.shared_user_guest_access_denied), Toast.LENGTH_LONG).show()
            activity.finish()
        }
        val newTag = SDKFacade.displayLanguageTag
        // A mismatch means the display language changed after the caller saved its tag. Recreating
        // the activity runs onCreate again, which stores the new tag.
        if (displayLanguageTag != newTag) {
            activity.recreate()
        }
    }
}
