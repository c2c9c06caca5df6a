/*
 * Builds the certificate install status card. It sets the INSTALL_CERT action, the error icon and
 * the status_certificate_install texts, and it formats the body with the resolved app name.
 */
package com.quavatix.usagemonitorlib.android.ui.cards;

import com.quavatix.usagemonitor.androidui.R;
import com.quavatix.usagemonitorlib.android.ui.cards.Card.CardAction;
import com.quavatix.usagemonitorlib.android.ui.utils.StringResolver;

public final class CertificateInstallCard extends StatusCard {

    public CertificateInstallCard() {
        // The constructor makes no setStyle call, so the style is whatever StatusCard holds
        // without one.
        setAction(CardAction.INSTALL_CERT);
        setIconRes(R.drawable.card_status_error);
        setTitle(StringResolver.INSTANCE.resolve(com.quavatix.usagemonitor.androidui.R.string.status_certificate_install_title));
        setSubtitle(StringResolver.INSTANCE.resolve(com.quavatix.usagemonitor.androidui.R.string.status_certificate_install_subtitle));
        setBodyText(StringResolver.format(com.quavatix.usagemonitor.androidui.R.string.status_certificate_install_body,
                StringResolver.INSTANCE.resolve(com.quavatix.usagemonitor.androidui.R.string.app_name)));
        setButtonLabel(StringResolver.INSTANCE.resolve(com.quavatix.usagemonitor.androidui.R.string.status_certificate_install_button));
    }

}
