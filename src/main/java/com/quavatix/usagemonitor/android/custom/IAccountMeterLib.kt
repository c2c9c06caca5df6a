package com.quavatix.usagemonitor.android.custom

/** What the SDK needs of the account meter that the host app bundles. */
interface IAccountMeterLib {
    fun getAccountMeterSdkVersion(): String
}
