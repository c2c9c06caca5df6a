/*
 * Implements IAccountMeterLib by returning the version string reported by the shared
 * AccountMeterFacade instance on every call, with no caching.
 */
package com.quavatix.usagemonitorlib.android.ui.accountmeter;

import com.quavatix.accountmeter.sdk.external.AccountMeterFacade;
import com.quavatix.usagemonitor.android.custom.IAccountMeterLib;

/**
 * @suppress
 */
public final class AccountMeterLibAdapter implements IAccountMeterLib {

    @Override
    public String getAccountMeterSdkVersion() {
        return AccountMeterFacade.instance.getVersion();
    }
}
