/*
 * Builds the background power usage status card with the CHECK_BACKGROUND_POWER_USAGE action,
 * error icon and ACTION style. Its title, subtitle, body and button label all come from the
 * app_status_background_power_usage strings.
 */
package com.quavatix.usagemonitorlib.android.ui.cards;

import com.quavatix.usagemonitor.androidui.R;
import com.quavatix.usagemonitorlib.android.ui.cards.Card.CardAction;
import com.quavatix.usagemonitorlib.android.ui.cards.Card.CardStyle;
import com.quavatix.usagemonitorlib.android.ui.utils.StringResolver;

public final class BackgroundPowerUsageCard extends StatusCard {

    public BackgroundPowerUsageCard() {
        setAction(CardAction.CHECK_BACKGROUND_POWER_USAGE);
        setIconRes(R.drawable.card_status_error);
        setTitle(StringResolver.INSTANCE.resolve(com.quavatix.usagemonitor.androidui.R.string.app_status_background_power_usage_title));
        setSubtitle(StringResolver.INSTANCE.resolve(com.quavatix.usagemonitor.androidui.R.string.app_status_background_power_usage_subtitle));
        // Only the body is formatted with the resolved app name; unlike several other cards, the
        // title here is a plain resolved string and not the shared title template.
        setBodyText(StringResolver.format(com.quavatix.usagemonitor.androidui.R.string.app_status_background_power_usage_body_text,
                StringResolver.INSTANCE.resolve(com.quavatix.usagemonitor.androidui.R.string.app_name)));
        setButtonLabel(StringResolver.INSTANCE.resolve(com.quavatix.usagemonitor.androidui.R.string.app_status_background_power_usage_button_label));
        setStyle(CardStyle.ACTION);
    }

}
