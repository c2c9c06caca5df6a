/*
 * Builds the licence status card that CardFactory shows to a registered user whose legal terms
 * still need accepting. Action, error icon, title and ACTION style are fixed. Subtitle, body and
 * button label switch between two string sets depending on the onboardingComplete setting read at
 * construction.
 */
package com.quavatix.usagemonitorlib.android.ui.cards;

import com.quavatix.usagemonitor.android.settings.InternalSettings;
import com.quavatix.usagemonitor.androidui.R;
import com.quavatix.usagemonitorlib.android.ui.cards.Card.CardAction;
import com.quavatix.usagemonitorlib.android.ui.cards.Card.CardStyle;
import com.quavatix.usagemonitorlib.android.ui.utils.StringResolver;

public final class LicenceCard extends StatusCard {

    public LicenceCard() {
        setAction(CardAction.LICENCES);
        setIconRes(R.drawable.card_status_error);

        setTitle(StringResolver.format(R.string.title_app_status_cards, StringResolver.INSTANCE.resolve(com.quavatix.usagemonitor.androidui.R.string.app_name)));
        // With onboardingComplete true, the three texts come from the licence_update strings;
        // otherwise they come from the licence_declined strings. All three switch together, so one
        // card never mixes the two sets.
        if (InternalSettings.INSTANCE.getBoolean("onboardingComplete")) {
            setSubtitle(StringResolver.INSTANCE.resolve(com.quavatix.usagemonitor.androidui.R.string.app_status_licence_update_subtitle));
            setBodyText(StringResolver.INSTANCE.resolve(com.quavatix.usagemonitor.androidui.R.string.app_status_licence_update_body_text));
            setButtonLabel(StringResolver.INSTANCE.resolve(com.quavatix.usagemonitor.androidui.R.string.app_status_licence_update_button_label));
        } else {
            setSubtitle(StringResolver.INSTANCE.resolve(com.quavatix.usagemonitor.androidui.R.string.app_status_licence_declined_subtitle));
            setBodyText(StringResolver.INSTANCE.resolve(com.quavatix.usagemonitor.androidui.R.string.app_status_licence_declined_body_text));
            setButtonLabel(StringResolver.INSTANCE.resolve(com.quavatix.usagemonitor.androidui.R.string.app_status_licence_declined_button_label));
        }

        setStyle(CardStyle.ACTION);
    }
}
