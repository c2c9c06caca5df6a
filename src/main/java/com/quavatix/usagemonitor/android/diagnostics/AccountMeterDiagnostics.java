/*
 * Builds a one-entry JSON object that reports the version of the account meter library held by the
 * SDK core.
 */
package com.quavatix.usagemonitor.android.diagnostics;

import com.quavatix.usagemonitor.android.core.SDKCore;
import com.quavatix.usagemonitor.android.custom.IAccountMeterLib;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class that collects account meter information for inclusion in the diagnostic data.
 */
public final class AccountMeterDiagnostics {

    public static final AccountMeterDiagnostics INSTANCE = new AccountMeterDiagnostics();
    private AccountMeterDiagnostics() {
    }


    public synchronized JSONObject collectDiagnostics() throws JSONException {
        JSONObject jsonResult = new JSONObject();

        IAccountMeterLib lib = SDKCore.INSTANCE.getAccountMeterLib();
        // When the core has no account meter library, put receives null, which removes the key in
        // org.json, so the object comes back empty.
        jsonResult.put("sdkVersion", lib != null ? lib.getAccountMeterSdkVersion() : null);

        return jsonResult;
    }
}
