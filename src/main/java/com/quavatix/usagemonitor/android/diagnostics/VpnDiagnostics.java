/*
 * Builds the on-device VPN section of the diagnostics as a JSON object with three keys:
 * rootCertificate, vpnStatus and tagMeasurementDisabledDueToSecureDNS. Each helper reads one
 * status from the SDK or the VPN service and puts one key. collectDiagnostics calls the helpers in
 * a fixed order on a fresh object.
 */
package com.quavatix.usagemonitor.android.diagnostics;

import com.quavatix.android.ondevicevpn.vpnservice.OnDeviceVpnService;
import com.quavatix.usagemonitor.android.UMSDK;

import kotlin.NoWhenBranchMatchedException;

import org.json.JSONException;
import org.json.JSONObject;

public final class VpnDiagnostics {

    public static final VpnDiagnostics INSTANCE = new VpnDiagnostics();

    private VpnDiagnostics() {}

    private void addRootCertificateStatus(JSONObject jsonOdvpn) throws JSONException {
        String rootCertStatus;
        // Maps the certificate permission status to disabled, trusted or denied. Any other value
        // throws NoWhenBranchMatchedException.
        switch (UMSDK.getCertificatePermissionStatus()) {
            case FEATURE_NOT_ENABLED:
                rootCertStatus = "disabled";
                break;
            case PERMISSION_GRANTED:
                rootCertStatus = "trusted";
                break;
            case PERMISSION_REQUIRED:
                rootCertStatus = "denied";
                break;
            default:
                throw new NoWhenBranchMatchedException();
        }

        jsonOdvpn.put("rootCertificate", rootCertStatus);
    }

    private void addTagMeasurementStatus(JSONObject jsonOdvpn) throws JSONException {
        // Read directly from the VPN service's static state, with no dependence on either
        // permission status.
        boolean tagMeasurementDisabled = OnDeviceVpnService
                .isTagMeasurementDisabledDueToSecureDNS();

        jsonOdvpn.put("tagMeasurementDisabledDueToSecureDNS", tagMeasurementDisabled);
    }

    private void addVpnStatus(JSONObject jsonOdvpn) throws JSONException {
        String vpnStatus;

        // A granted permission, or any status other than the two named cases, reaches the default
        // branch, where the running state decides the result. For example, a granted permission
        // with the service stopped gives inactive.
        switch (UMSDK.getVPNPermissionStatus()) {
            case FEATURE_NOT_ENABLED:
                vpnStatus = "disabled";
                break;
            case PERMISSION_REQUIRED:
                vpnStatus = "denied";
                break;
            default:
                if (OnDeviceVpnService.isVpnRunning()) {
                    vpnStatus = "active";
                } else {
                    vpnStatus = "inactive";
                }
                break;
        }

        jsonOdvpn.put("vpnStatus", vpnStatus);
    }

    /**
     * Collects the status of the on-device VPN, including the status of the VPN,
     * whether the root certificate is trusted, and whether tag measurement is disabled
     * due to secure DNS.
     * @return A JSONObject with the status info.
     */
    public synchronized JSONObject collectDiagnostics() throws JSONException {
        JSONObject jsonOdvpn = new JSONObject();
        // A JSONException from any helper ends the call, so the caller never receives a partly
        // filled object.
        addRootCertificateStatus(jsonOdvpn);
        addVpnStatus(jsonOdvpn);
        addTagMeasurementStatus(jsonOdvpn);
        return jsonOdvpn;
    }
}
