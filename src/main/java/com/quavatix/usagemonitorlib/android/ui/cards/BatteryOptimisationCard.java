/*
 * Builds the battery optimisation status card with the BATTERY_OPTIMISATION action, error icon and
 * ACTION style. Title, subtitle, body and button label come from the
 * app_status_battery_optimisation strings and are set once.
 */
package com.quavatix.usagemonitorlib.android.ui.cards;

import com.quavatix.usagemonitor.androidui.R;
import com.quavatix.usagemonitorlib.android.ui.cards.Card.CardAction;
import com.quavatix.usagemonitorlib.android.ui.cards.Card.CardStyle;
import com.quavatix.usagemonitorlib.android.ui.utils.StringResolver;

public final class BatteryOptimisationCard extends StatusCard {

    public BatteryOptimisationCard() {
        setAction(CardAction.BATTERY_OPTIMISATION);
        setIconRes(R.drawable.card_status_error);
        setTitle(StringResolver.INSTANCE.resolve(com.quavatix.usagemonitor.androidui.R.string.app_status_battery_optimisation_title));
        setSubtitle(StringResolver.INSTANCE.resolve(com.quavatix.usagemonitor.androidui.R.string.app_status_battery_optimisation_subtitle));
        // Only the body takes the resolved app name as a format argument; the title uses this
        // card's own string rather than the shared title template.
        setBodyText(StringResolver.format(com.quavatix.usagemonitor.androidui.R.string.app_status_battery_optimisation_body_text,
                StringResolver.INSTANCE.resolve(com.quavatix.usagemonitor.androidui.R.string.app_name)));
        setButtonLabel(StringResolver.INSTANCE.resolve(com.quavatix.usagemonitor.androidui.R.string.app_status_battery_optimisation_button_label));
        setStyle(CardStyle.ACTION);
    }

}
