/*
 * The base for items shown in the card list. Each subclass builds its own view in createView and
 * reports button presses to a CardActionListener. Each press passes the card and one CardAction
 * value.
 */
package com.quavatix.usagemonitorlib.android.ui.cards

import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity

abstract class Card {
    enum class CardStyle {
        INFO,
        ACTION
    }

    enum class CardAction {
        NO_ACTION,
        VIEW_DATA,
        UPLOAD,
        LICENCES,
        REGISTRATION,
        USAGE_STATS,
        DEBUG_PAGE,
        KEEP_ALIVE_TESTING_PAGE,
        ACCESSIBILITY_PERMISSION,
        ACCESSIBILITY_ERROR,
        BATTERY_OPTIMISATION,
        RECENT_APPS,
        ANDROID_PERMISSIONS,
        ONBOARDING,
        APP_UPDATE,
        INSTALLED_APP_PERMISSION,
        APP_DETAILED_SETTINGS,
        CHECK_AUTOSTART,
        CHECK_BACKGROUND_POWER_USAGE,
        CONNECT_VPN,
        INSTALL_CERT,
        ADD_REMOVE_SERVICE,
        START_PRIVACY_MODE,
        STOP_PRIVACY_MODE,
        SELECT_PRIVACY_MODE_DURATION
    }

    /**
     * Starts as INFO; some subclasses change it in their constructor or inside createView.
     */
    var style: CardStyle = CardStyle.INFO

    abstract fun createView(
        viewGroup: ViewGroup,
        parentActivity: AppCompatActivity,
        handler: CardActionListener
    ): View
}
