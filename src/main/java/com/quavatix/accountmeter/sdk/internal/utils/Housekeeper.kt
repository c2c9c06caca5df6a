package com.quavatix.accountmeter.sdk.internal.utils

import android.content.pm.PackageManager
import androidx.core.content.ContextCompat
import com.quavatix.accountmeter.sdk.internal.init.ContextProvider
import com.quavatix.accountmeter.sdk.internal.state.AccountMeterState
import kotlinx.coroutines.launch

/** Keeps the account meter's stores tidy: the rows already saved into a DGP are removed. */
object Housekeeper {
    /**
     * True only when every permission in the list is granted.
     */
    fun hasRequiredPermissions(): Boolean = RequiredPermissions.permissions.all {
        ContextCompat.checkSelfPermission(ContextProvider.applicationContext, it) == PackageManager.PERMISSION_GRANTED
    }

    fun run() = clean()

    fun clean() {
        // Without a database, nothing is launched and nothing is cleaned.
        val database = AccountMeterState.database ?: return
        // Returns at once. The deletions run in order, and a failure in the first skips the
        // second.
        AccountMeterState.applicationScope.launch {
            database.getDiagnosticLogDao().deleteSaved()
            database.getSyncActivityDao().deleteSaved()
        }
    }
}
