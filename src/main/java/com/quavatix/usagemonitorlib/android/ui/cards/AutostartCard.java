/*
 * Builds the autostart status card. Action, error icon, title, body and ACTION style are fixed.
 * The subtitle and button label depend on the autostart state that InternalRulesWatcher holds at
 * construction time, so a later change in the watcher does not update a card that is already
 * built.
 */
package com.quavatix.usagemonitorlib.android.ui.cards;

import com.quavatix.usagemonitor.android.accessibility.mainprocess.InternalRulesWatcher;
import com.quavatix.usagemonitor.androidui.R;
import com.quavatix.usagemonitorlib.android.ui.cards.Card.CardAction;
import com.quavatix.usagemonitorlib.android.ui.cards.Card.CardStyle;
import com.quavatix.usagemonitorlib.android.ui.utils.StringResolver;

public final class AutostartCard extends StatusCard {

    public AutostartCard() {
        setAction(CardAction.CHECK_AUTOSTART);
        setIconRes(R.drawable.card_status_error);
        setTitle(StringResolver.INSTANCE.resolve(com.quavatix.usagemonitor.androidui.R.string.app_status_auto_start_title));
        setBodyText(StringResolver.format(com.quavatix.usagemonitor.androidui.R.string.app_status_auto_start_body_text,
                StringResolver.INSTANCE.resolve(com.quavatix.usagemonitor.androidui.R.string.app_name)));

        InternalRulesWatcher watcher = InternalRulesWatcher.INSTANCE;
        // There are three outcomes. Not yet detected gives the not-checked subtitle and the check
        // label. Detected and disabled gives the disabled subtitle and the enable label. Detected
        // and enabled sets neither, so subtitle and button label stay as StatusCard holds them.
        if (watcher.getMAutostartStateDetected()) {
            if (!watcher.getMAutostartState()) {
                setSubtitle(StringResolver.INSTANCE.resolve(com.quavatix.usagemonitor.androidui.R.string.app_status_auto_start_disabled_subtitle));
                setButtonLabel(StringResolver.INSTANCE.resolve(com.quavatix.usagemonitor.androidui.R.string.app_status_auto_start_enable_button_label));
            }
        } else {
            setSubtitle(StringResolver.INSTANCE.resolve(com.quavatix.usagemonitor.androidui.R.string.app_status_auto_start_not_checked_subtitle));
            setButtonLabel(StringResolver.INSTANCE.resolve(com.quavatix.usagemonitor.androidui.R.string.app_status_auto_start_check_button_label));
        }

        setStyle(CardStyle.ACTION);
    }

}
