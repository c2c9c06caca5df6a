/*
 * Builds a guest mode card that carries no action. Its action is NO_ACTION and its button label is
 * empty, yet it uses the error icon and ACTION style. Subtitle and body come unformatted from the
 * main_screen_guest_mode strings.
 */
package com.quavatix.usagemonitorlib.android.ui.cards;

import com.quavatix.usagemonitor.androidui.R;
import com.quavatix.usagemonitorlib.android.ui.cards.Card.CardAction;
import com.quavatix.usagemonitorlib.android.ui.cards.Card.CardStyle;
import com.quavatix.usagemonitorlib.android.ui.utils.StringResolver;

public final class GuestModeCard extends StatusCard {

    public GuestModeCard() {
        setAction(CardAction.NO_ACTION);
        setIconRes(R.drawable.card_status_error);
        setTitle(StringResolver.format(R.string.title_app_status_cards, StringResolver.INSTANCE.resolve(com.quavatix.usagemonitor.androidui.R.string.app_name)));
        setSubtitle(StringResolver.INSTANCE.resolve(com.quavatix.usagemonitor.androidui.R.string.main_screen_guest_mode_subtitle));
        setBodyText(StringResolver.INSTANCE.resolve(com.quavatix.usagemonitor.androidui.R.string.main_screen_guest_mode_description));
        setButtonLabel("");
        setStyle(CardStyle.ACTION);
    }

}
