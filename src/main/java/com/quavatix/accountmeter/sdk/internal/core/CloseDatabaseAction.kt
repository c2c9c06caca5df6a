package com.quavatix.accountmeter.sdk.internal.core

import L0.CoroutineScope
import com.quavatix.accountmeter.sdk.internal.data.AccountMeterDatabase

class CloseDatabaseAction {
    suspend operator fun invoke(scope: CoroutineScope) {
        AccountMeterDatabase.instance?.f()
    }
}
