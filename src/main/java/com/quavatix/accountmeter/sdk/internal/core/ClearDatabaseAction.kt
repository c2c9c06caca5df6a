/*
 * Empties all tables of the shared database when invoked, and does nothing while no instance
 * exists.
 */
package com.quavatix.accountmeter.sdk.internal.core

import kotlinx.coroutines.CoroutineScope
import com.quavatix.accountmeter.sdk.internal.data.AccountMeterDatabase

class ClearDatabaseAction : suspend (CoroutineScope) -> Unit {
    override suspend operator fun invoke(scope: CoroutineScope) {
        AccountMeterDatabase.instance?.clearAllTables()
    }
}
