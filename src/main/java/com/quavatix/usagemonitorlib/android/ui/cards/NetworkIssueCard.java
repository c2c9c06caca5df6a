/*
 * Builds the network issue status card, with an UPLOAD action and a body that can end with the
 * last upload time. getLastUploadMessage supplies that ending from UMSDK and the passive settings.
 * The constructor appends it once, so the text reflects the state at construction.
 */
package com.quavatix.usagemonitorlib.android.ui.cards;

import com.quavatix.usagemonitor.android.UMSDK;
import com.quavatix.usagemonitor.android.settings.PassiveSettings;
import com.quavatix.usagemonitor.androidui.R;
import com.quavatix.usagemonitorlib.android.ui.cards.Card.CardAction;
import com.quavatix.usagemonitorlib.android.ui.cards.Card.CardStyle;
import com.quavatix.usagemonitorlib.android.ui.utils.DateFormatter;
import com.quavatix.usagemonitorlib.android.ui.utils.StringResolver;

import java.util.Date;

public final class NetworkIssueCard extends StatusCard {

    public NetworkIssueCard() {

        setAction(CardAction.UPLOAD);
        setIconRes(R.drawable.card_status_error);
        setTitle(StringResolver.format(R.string.title_app_status_cards, StringResolver.INSTANCE.resolve(com.quavatix.usagemonitor.androidui.R.string.app_name)));
        setSubtitle(StringResolver.INSTANCE.resolve(com.quavatix.usagemonitor.androidui.R.string.status_network_issue_subtitle));
        // The message starts with its own newline, so a known upload time leaves a blank line
        // between the two parts. An empty message leaves the body ending in a single newline.
        setBodyText(StringResolver.INSTANCE.resolve(com.quavatix.usagemonitor.androidui.R.string.status_network_issue_body) + "\n" + getLastUploadMessage());
        setButtonLabel(StringResolver.INSTANCE.resolve(com.quavatix.usagemonitor.androidui.R.string.status_network_issue_button));
        setStyle(CardStyle.ACTION);
    }

    private final String getLastUploadMessage() {
        // When this setting is true, the upload time is left out, even if an upload has happened.
        if (PassiveSettings.INSTANCE.getBoolean("disableUploadButtonAndText")) {
            return "";
        }

        long lastUpload = UMSDK.getLastUploadTime();
        // A zero or negative time gives no message. A positive value becomes a Date, which reads
        // it as milliseconds since the epoch.
        if (!(lastUpload > 0L)) {
            return "";
        }

        Date lastUploaded = new Date(lastUpload);
        return "\n" + StringResolver.format(
                com.quavatix.usagemonitor.androidui.R.string.app_status_last_upload,
                DateFormatter.INSTANCE.format(lastUploaded)
        );
    }
}
