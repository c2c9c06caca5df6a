/*
 * Builds the usage stats status card with the USAGE_STATS action, error icon and ACTION style.
 * Subtitle, body and button label come from the app_status_usage_stats strings, all set once in
 * the constructor.
 */
package com.quavatix.usagemonitorlib.android.ui.cards;

import com.quavatix.usagemonitor.androidui.R;
import com.quavatix.usagemonitorlib.android.ui.cards.Card.CardAction;
import com.quavatix.usagemonitorlib.android.ui.cards.Card.CardStyle;
import com.quavatix.usagemonitorlib.android.ui.utils.StringResolver;

public final class UsageStatsCard extends StatusCard {

    public UsageStatsCard() {
        setAction(CardAction.USAGE_STATS);
        setIconRes(R.drawable.card_status_error);
        setTitle(StringResolver.format(R.string.title_app_status_cards, StringResolver.INSTANCE.resolve(com.quavatix.usagemonitor.androidui.R.string.app_name)));
        setSubtitle(StringResolver.INSTANCE.resolve(com.quavatix.usagemonitor.androidui.R.string.app_status_usage_stats_subtitle));
        // The body template, like the shared title template, is formatted with the resolved app
        // name; the subtitle and button label are used exactly as resolved.
        setBodyText(StringResolver.format(com.quavatix.usagemonitor.androidui.R.string.app_status_usage_stats_body_text, StringResolver.INSTANCE.resolve(com.quavatix.usagemonitor.androidui.R.string.app_name)));
        setButtonLabel(StringResolver.INSTANCE.resolve(com.quavatix.usagemonitor.androidui.R.string.app_status_usage_stats_button_label));
        setStyle(CardStyle.ACTION);
    }

}
