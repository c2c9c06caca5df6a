package com.quavatix.accountmeter.sdk.internal.background

import com.quavatix.accountmeter.sdk.internal.data.AccountMeterDatabase
import com.quavatix.accountmeter.sdk.internal.data.ServiceEntity

internal suspend fun loadServicesTask(database: AccountMeterDatabase): List<ServiceEntity> {
    return database.getAccountDao().getAllItemsAsList()
}
