package com.quavatix.accountmeter.sdk.internal.background

import com.quavatix.accountmeter.sdk.internal.data.AccountMeterDatabase
import com.quavatix.accountmeter.sdk.internal.data.Service

internal suspend fun loadServicesTask(database: AccountMeterDatabase): List<Service> {
    return database.getServiceDao().getAllItemsAsList()
}
