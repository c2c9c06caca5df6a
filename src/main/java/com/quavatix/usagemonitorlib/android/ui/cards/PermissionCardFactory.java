/*
 * Picks at most one setup card. It returns a VPN card when the VPN permission is required or was
 * rejected, else a certificate card when the certificate permission is required, else null, which
 * callers must handle.
 */
package com.quavatix.usagemonitorlib.android.ui.cards;

import com.quavatix.usagemonitor.android.UMSDK;

/**
 * @suppress
 */
public final class PermissionCardFactory {

    public static final PermissionCardFactory INSTANCE = new PermissionCardFactory();

    private PermissionCardFactory() {}

    public final Card createVpnPermissionCard() {
        UMSDK.PermissionStatus vpnStatus = UMSDK.getVPNPermissionStatus();

        Card card = null;

        if (vpnStatus == UMSDK.PermissionStatus.PERMISSION_REQUIRED || UMSDK.hasVPNPermissionBeenRejected()) {
            card = new VpnPermissionCard();
        } else if (UMSDK.getCertificatePermissionStatus() == UMSDK.PermissionStatus.PERMISSION_REQUIRED) {
            card = new CertificateInstallCard();
        }

        return card;
    }

}
