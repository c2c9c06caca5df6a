/*
 * Builds the success status card with the OK icon and INFO style. Its button label, and with it
 * its action, depend on whether the passive setting dashboardUrl is non-empty. The body is set to
 * an empty string.
 */
package com.quavatix.usagemonitorlib.android.ui.cards;

import com.quavatix.usagemonitor.android.settings.PassiveSettings;
import com.quavatix.usagemonitor.androidui.R;
import com.quavatix.usagemonitorlib.android.ui.cards.Card.CardAction;
import com.quavatix.usagemonitorlib.android.ui.cards.Card.CardStyle;
import com.quavatix.usagemonitorlib.android.ui.utils.StringResolver;

import kotlin.text.StringsKt;

public final class ConfiguredCard extends StatusCard {

    public ConfiguredCard() {
        // The label must be set before the action, because the action is derived from
        // getButtonLabel. A blank label, including whitespace only, gives NO_ACTION; any other
        // label gives VIEW_DATA.
        setButtonLabel(getDashboardLabel());
        setAction(StringsKt.isBlank(getButtonLabel()) ? CardAction.NO_ACTION : CardAction.VIEW_DATA);

        setIconRes(R.drawable.card_status_ok);
        setTitle(StringResolver.format(R.string.title_app_status_cards, StringResolver.INSTANCE.resolve(com.quavatix.usagemonitor.androidui.R.string.app_name)));
        setSubtitle(StringResolver.INSTANCE.resolve(com.quavatix.usagemonitor.androidui.R.string.app_status_configured_subtitle));
        setBodyText("");
        setStyle(CardStyle.INFO);
    }

    private final String getDashboardLabel() {
        String dashboardUrl = PassiveSettings.INSTANCE.getString("dashboardUrl");

        String label = "";
        if (dashboardUrl == null || !(dashboardUrl.length() > 0)) {
            return label;
        }

        // With a URL present, a non-empty dashboardUrlLabel setting wins over view_my_data. For
        // example, a URL set with an empty label yields the view_my_data string.
        String newLabel = StringResolver.INSTANCE.getSetting("dashboardUrlLabel");
        if (newLabel.length() > 0) {
            label = newLabel;
        } else {
            label = StringResolver.INSTANCE.resolve(com.quavatix.usagemonitor.androidui.R.string.view_my_data);
        }

        return label;
    }

}
