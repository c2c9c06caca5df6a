/*
 * Builds the status card for the accessibility permission case and sets all content in its
 * constructor. That content is the ACCESSIBILITY_PERMISSION action, the error icon, ACTION style,
 * and subtitle, body and button label taken from the app_status_accessibility strings.
 */
package com.quavatix.usagemonitorlib.android.ui.cards;

import com.quavatix.usagemonitor.androidui.R;
import com.quavatix.usagemonitorlib.android.ui.cards.Card.CardAction;
import com.quavatix.usagemonitorlib.android.ui.cards.Card.CardStyle;
import com.quavatix.usagemonitorlib.android.ui.utils.StringResolver;

public final class AccessibilityPermissionCard extends StatusCard {

    public AccessibilityPermissionCard() {
        setAction(CardAction.ACCESSIBILITY_PERMISSION);
        setIconRes(R.drawable.card_status_error);
        // The title uses the shared status-card title template and the body uses its own template,
        // each formatted with the resolved app name.
        setTitle(StringResolver.format(R.string.title_app_status_cards, StringResolver.INSTANCE.resolve(com.quavatix.usagemonitor.androidui.R.string.app_name)));
        setSubtitle(StringResolver.INSTANCE.resolve(com.quavatix.usagemonitor.androidui.R.string.app_status_accessibility_subtitle));
        setBodyText(StringResolver.format(com.quavatix.usagemonitor.androidui.R.string.app_status_accessibility_body_text, StringResolver.INSTANCE.resolve(com.quavatix.usagemonitor.androidui.R.string.app_name)));
        setButtonLabel(StringResolver.INSTANCE.resolve(com.quavatix.usagemonitor.androidui.R.string.app_status_accessibility_button_label));
        setStyle(CardStyle.ACTION);
    }
}
