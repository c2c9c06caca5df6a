/*
 * Builds the VPN permission status card that PermissionCardFactory prefers over the certificate
 * card. It sets the CONNECT_VPN action, the error icon and unformatted
 * status_vpn_permission_required texts.
 */
package com.quavatix.usagemonitorlib.android.ui.cards;

import com.quavatix.usagemonitor.androidui.R;
import com.quavatix.usagemonitorlib.android.ui.cards.Card.CardAction;
import com.quavatix.usagemonitorlib.android.ui.utils.StringResolver;

public final class VpnPermissionCard extends StatusCard {

    public VpnPermissionCard() {
        // No setStyle call follows, so the style is whatever StatusCard holds without one.
        setAction(CardAction.CONNECT_VPN);
        setIconRes(R.drawable.card_status_error);
        setTitle(StringResolver.INSTANCE.resolve(com.quavatix.usagemonitor.androidui.R.string.status_vpn_permission_required_title));
        setSubtitle(StringResolver.INSTANCE.resolve(com.quavatix.usagemonitor.androidui.R.string.status_vpn_permission_required_subtitle));
        setBodyText(StringResolver.INSTANCE.resolve(com.quavatix.usagemonitor.androidui.R.string.status_vpn_permission_required_body));
        setButtonLabel(StringResolver.INSTANCE.resolve(com.quavatix.usagemonitor.androidui.R.string.status_vpn_permission_required_button));
    }

}
