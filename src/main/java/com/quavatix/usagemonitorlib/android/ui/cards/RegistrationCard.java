/*
 * Builds the registration status card that CardFactory returns on its own whenever UMSDK reports
 * the user as unregistered. It uses the REGISTRATION action, error icon and ACTION style.
 */
package com.quavatix.usagemonitorlib.android.ui.cards;

import com.quavatix.usagemonitor.androidui.R;
import com.quavatix.usagemonitorlib.android.ui.cards.Card.CardAction;
import com.quavatix.usagemonitorlib.android.ui.cards.Card.CardStyle;
import com.quavatix.usagemonitorlib.android.ui.utils.StringResolver;

public final class RegistrationCard extends StatusCard {

    public RegistrationCard() {
        setAction(CardAction.REGISTRATION);
        setIconRes(R.drawable.card_status_error);
        setTitle(StringResolver.format(R.string.title_app_status_cards, StringResolver.INSTANCE.resolve(com.quavatix.usagemonitor.androidui.R.string.app_name)));
        // Subtitle, body and button label come unformatted from the app_status_unconfigured
        // strings; only the title uses the app name.
        setSubtitle(StringResolver.INSTANCE.resolve(com.quavatix.usagemonitor.androidui.R.string.app_status_unconfigured_subtitle));
        setBodyText(StringResolver.INSTANCE.resolve(com.quavatix.usagemonitor.androidui.R.string.app_status_unconfigured_body_text));
        setButtonLabel(StringResolver.INSTANCE.resolve(com.quavatix.usagemonitor.androidui.R.string.app_status_unconfigured_button_label));
        setStyle(CardStyle.ACTION);
    }
}
