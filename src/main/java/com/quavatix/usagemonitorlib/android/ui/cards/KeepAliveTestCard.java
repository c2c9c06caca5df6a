/*
 * Builds a card with the KEEP_ALIVE_TESTING_PAGE action and the app_status_test_keep_alive texts.
 * All texts are resolved without formatting, so none of them includes the app name. The
 * constructor sets the error icon last and never calls setStyle.
 */
package com.quavatix.usagemonitorlib.android.ui.cards;

import com.quavatix.usagemonitor.androidui.R;
import com.quavatix.usagemonitorlib.android.ui.cards.Card.CardAction;
import com.quavatix.usagemonitorlib.android.ui.utils.StringResolver;

public final class KeepAliveTestCard extends StatusCard {

    public KeepAliveTestCard() {
        setTitle(StringResolver.INSTANCE.resolve(com.quavatix.usagemonitor.androidui.R.string.app_status_test_keep_alive_title));
        setSubtitle(StringResolver.INSTANCE.resolve(com.quavatix.usagemonitor.androidui.R.string.app_status_test_keep_alive_subtitle));
        setBodyText(StringResolver.INSTANCE.resolve(com.quavatix.usagemonitor.androidui.R.string.app_status_test_keep_alive_description));
        setButtonLabel(StringResolver.INSTANCE.resolve(com.quavatix.usagemonitor.androidui.R.string.app_status_test_keep_alive_button_label));
        setAction(CardAction.KEEP_ALIVE_TESTING_PAGE);
        setIconRes(R.drawable.card_status_error);
    }

}
